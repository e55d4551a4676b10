/*
 * Contract between the prescription-drug presenter and its screen. DrugPresenters declares
 * nothing. DrugViewI lists the callbacks DrugPresenter calls with dictionary lists, template or
 * prescription details, price and pharmacy-change replies, and a request to close the screen.
 */
package com.tallevia.market.advance.presenter;

import com.tallevia.market.advance.basic.IBaseView;
import com.tallevia.market.advance.bean.Dicts;
import com.tallevia.market.advance.bean.TemplateDetails;

public interface DrugInterfaces {
    interface DrugPresenters {



    }

    interface DrugViewI extends IBaseView {
        void showTime(Dicts dicts);

        void showAvoid(Dicts dicts);

        void showTaboo(Dicts dicts);

        void showTemplateData(TemplateDetails template);

        void setPrice(String drugTotalPrice, int position, String msg, String ids);

        void finishActivity();

        void showWay(Dicts dictBean);

        void changePharmacyId(int position, String msg, String ids);

        void showEditPresc(TemplateDetails templateDetails);
    }

}
