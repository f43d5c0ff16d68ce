/*
 * Holds the text, icon and styling values for one onboarding card. The constructor sets only the
 * title, description and icon. Every other field keeps its Java default (0, 0f) until it is
 * assigned through its public field or one of the few setters.
 */
package com.welleza.avs.intro;

public class OnboardingPage {

    public String title;
    public String description;

    public int iconResId;
    public int backgroundRes;

    public int titleColor;
    public int titleSize;
    public int descriptionSize;
    public int iconMargin;
    public int iconWidth;
    public int iconHeight;
    public int paddingBottom;
    public int titleMargin;
    /**
     * Package-private with a getter but no setter here, so it can only be changed from within this
     * package.
     */
    int descriptionColor;
    public int descriptionMargin;
    public int gravity;
    /**
     * The alpha fields default to 0f unless set with setTitleAlpha or setDescriptionAlpha.
     */
    public float titleAlpha;
    public float descriptionAlpha;

    public OnboardingPage(final String title, final String description, int iconResId) {

        this.title = title;
        this.description = description;
        this.iconResId = iconResId;

    }

    public String getTitle() {
        return title;
    }

    public void setTitleAlpha(float alpha){
        this.titleAlpha = alpha;
    }

    public void setTitleSize(int size){
        this.titleSize = size;
    }

    public int getBackgroundRes(){
        return backgroundRes;
    }

    public void setDescriptionAlpha(float alpha){
        this.descriptionAlpha = alpha;
    }

    public void setDescriptionSize(int size){
        this.descriptionSize = size;
    }

    public String getDescription() {
        return description;
    }

    public void setTitleMargin(int margin){
        this.titleMargin = margin;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getDescriptionSize() {
        return descriptionSize;
    }

    public int getIconResId() {
        return iconResId;
    }

    public float getTitleAlpha(){
        return titleAlpha;
    }

    public float getDescriptionAlpha(){
        return descriptionAlpha;
    }

    public int getTitleMargin() {
        return titleMargin;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public int getDescriptionMargin() {
        return descriptionMargin;
    }

    public int getGravity() {
        return gravity;
    }

    public int getIconMargin(){
        return iconMargin;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }
}
