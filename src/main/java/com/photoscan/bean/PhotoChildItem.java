package com.photoscan.bean;

/** One picked image: its path, whether it is chosen and whether its check box shows. */
public class PhotoChildItem {
    private String path;
    /**
     * choose marks the image as picked; showChoose controls its check box. Both start false.
     */
    private boolean choose;
    private boolean showChoose;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public boolean isChoose() { return choose; }

    public void setChoose(boolean choose) { this.choose = choose; }

    public boolean isShowChoose() { return showChoose; }

    public void setShowChoose(boolean showChoose) { this.showChoose = showChoose; }
}
