/*
 * Holds the display data for one float-menu entry: a title, title and background colors, an icon
 * bitmap and an optional dot number string. Equality and hashing depend on the title alone. Two
 * items with the same title but different colors or icons therefore count as equal, for example in
 * a HashSet.
 */
package com.pelvorix.vbox.main.client.assistant.floatmenu;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FloatItem {

  public String title;
  public int titleColor = Color.BLACK;  //标题颜色
  public int bgColor = Color.WHITE;//背景色
  public Bitmap icon;  //图标
  /**
   * Stays null unless the five-argument constructor supplies it; there is no setter.
   */
  public String dotNum = null;


  public FloatItem(String title, int titleColor, int bgColor, Bitmap icon){
      this.title = title;
      this.titleColor = titleColor;
      this.bgColor = bgColor;
      this.icon = icon;
  }
    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }

    public String getDotNum() {
        return dotNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }


    @Override
    public boolean equals(Object obj) {

        if (obj == null){
            return false;
        }
        if (obj == this){
            return true;
        }
        if (obj instanceof FloatItem){
            FloatItem floatItem = (FloatItem) obj;
            // Only the titles are compared. The other item's title must be non-null, or this call
            // throws. A null title on this item simply yields false.
            return floatItem.title.equals(this.title);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the title, which must therefore be non-null.
        return this.title.hashCode();
    }

    @Override
    public String toString() {
        return "FloatItem{" +
                "title='" + title + '\'' +
                ", titleColor=" + titleColor +
                ", bgColor=" + bgColor +
                ", icon=" + icon +
                ", dotNum='" + dotNum + '\'' +
                '}';
    }
}
