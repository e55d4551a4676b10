package com.tallevia.market.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.tallevia.market.utils.SharedHelper

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Full-screen splash that waits 1.5 seconds and then routes by the saved login flag.
 */
class WelcomeActivity : AppCompatActivity() {
    private var timer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
    }

    fun initView() {
        // Window features have to be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        hideBottomUIMenu()
    }

    fun initListener() {
        // After 1500 ms, IS_LOGIN chooses home or login. A missing flag defaults to false and so
        // goes to login. Both branches finish this activity, so pressing back does not return to
        // the splash. Leaving the splash before then cancels the timer (onDestroy).
        timer = Observable.timer(1500, TimeUnit.MILLISECONDS).subscribe {
            val isLogin: Boolean = SharedHelper.get("IS_LOGIN", false)
            when (isLogin) {
                true -> {
                    toActivity(HomeActivity::class.java)
                    finish()
                }
                false -> {
                    toActivity(LoginActivity::class.java)
                    finish()
                }
            }

        }
    }

    override fun onDestroy() {
        timer?.dispose()
        super.onDestroy()
    }

    fun <E> toActivity(activity: Class<E>) {
        val intent = Intent(this, activity)
        startActivity(intent)
    }

    /**
     * On API 11 and below the system bars are left as they are.
     */
    protected fun hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            val v = this.window.decorView
            v.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            val decorView = window.decorView
            // Immersive sticky: a swipe shows the bars briefly, and they hide again on their own.
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
        }
    }
}
