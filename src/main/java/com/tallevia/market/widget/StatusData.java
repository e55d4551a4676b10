package com.tallevia.market.widget;

/**
 * One step of {@link CheckProgress}: its label, whether it is reached, and its grey and red icons.
 */
public class StatusData {
    private final String statusText;
    private boolean isChecked;
    private final int greyRes;
    private final int redRes;

    public StatusData(String statusText, boolean isChecked, int greyRes, int redRes) {
        this.statusText = statusText;
        this.isChecked = isChecked;
        this.greyRes = greyRes;
        this.redRes = redRes;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getGreyRes() {
        return greyRes;
    }

    public int getRedRes() {
        return redRes;
    }
}
