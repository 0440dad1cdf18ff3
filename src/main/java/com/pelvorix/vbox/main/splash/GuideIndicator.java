/*
 * A row or column of dot views that mirrors which ViewPager page is selected. The constructor
 * reads the drawable, spacing and size from XML and falls back to defaults. It builds one shared
 * LayoutParams for every dot. bindIndicators creates the dots, and setDefaultSelectedItem or page
 * changes toggle their selected state. bindViewPager only forwards page selections, so
 * bindIndicators must run before any selection can show.
 */
package com.pelvorix.vbox.main.splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvorix.vbox.main.R;

/**
 * 引导页 ViewPager 指示器
 *
 */
public class GuideIndicator extends LinearLayout {

   /**
    * A pager with exactly this many pages gets no dots at all.
    */
   private static final int MIN_COUNT = 1;
   /**
    * Raw pixel defaults, used only when the XML leaves the attribute unset.
    */
   private int mDrawableMargin = 10;
   private int mDrawableSize = 10;
   private Drawable mIndicatorDrawable;
   // layout params for indicator view
   private LayoutParams mLayoutParams;

   public GuideIndicator(Context context) {
      this(context, null);
   }

   public GuideIndicator(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public GuideIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);

      // Five dp in pixels. It is the fallback getDimension returns when a margin or size attribute
      // is present but cannot be resolved.
      final int dp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

      // obtain and parse parameter styleable from xml:
      // 0: indicator drawable, 1: margin between two drawables, 2: size of each drawable
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeIndicator);
      final int count = typedArray.getIndexCount();
      for (int i = 0; i < count; i++) {
         final int index = typedArray.getIndex(i);
         // The cases are styleable indices, not attribute ids, so they depend on the attribute
         // order in the ShapeIndicator declaration.
         switch (index) {
            case 0:
               mIndicatorDrawable = typedArray.getDrawable(index);
               break;
            case 1:
               mDrawableMargin = (int) typedArray.getDimension(index, dp5);
               break;
            case 2:
               mDrawableSize = (int) typedArray.getDimension(index, dp5);
               break;
         }
      }
      typedArray.recycle();

      // set default parameter as instance field value
      // if xml's parameter is not set
      if (mIndicatorDrawable == null) {
         mIndicatorDrawable = getContext().getResources().getDrawable(R.drawable.selector_indicator);
      }

      // Orientation is read here, after the LinearLayout constructor has applied the XML
      // orientation. Changing orientation later does not move the margin. The margin goes below
      // each dot in a column, or to the right in a row.
      mLayoutParams = new LayoutParams(mDrawableSize, mDrawableSize);
      if (getOrientation() == LinearLayout.VERTICAL) {
         // vertical
         mLayoutParams.bottomMargin = mDrawableMargin;
      } else {
         // horizontal
         mLayoutParams.rightMargin = mDrawableMargin;
      }
   }

   /**
    * init indicator views
    */
   public GuideIndicator bindIndicators(int indicatorCount) {
      // Old dots are cleared first, so calling this again rebuilds rather than appends. A count of
      // 0 leaves the view empty.
      removeAllViews();
      if (indicatorCount == MIN_COUNT) {
         return this;
      }

      for (int i = 0; i < indicatorCount; i++) {
         ImageView imageView = new ImageView(getContext());
         // Each dot gets its own copy from the constant state. This way one dot's selected state
         // does not change the others that share the source drawable.
         imageView.setBackgroundDrawable(mIndicatorDrawable.getConstantState().newDrawable());
         imageView.setClickable(true);
         addView(imageView, mLayoutParams);
      }

      return this;
   }

   /**
    * init check state to indicator view within specified position
    *
    * @param defaultPosition default position
    * @return this
    */
   public GuideIndicator setDefaultSelectedItem(final int defaultPosition) {
      setSelectedState(defaultPosition);
      return this;
   }


   /**
    * Marks the child at checkPosition as selected and clears all others. A position outside the
    * children, or no children at all, leaves every dot unselected.
    */
   private void setSelectedState(final int checkPosition) {
      int childCount = getChildCount();
      for (int i = 0; i < childCount; i++) {
         getChildAt(i).setSelected(i == checkPosition);
      }
   }

   public void notifySelectedItemChanged(final int position) {
      setSelectedState(position);
   }

   public void bindViewPager(ViewPager viewPager) {
      if (viewPager == null) {
         throw new IllegalStateException("ViewPager must not be null.");
      }

      // Only onPageSelected is used. Dots change when a page settles as selected, not while it is
      // being dragged.
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }

         @Override
         public void onPageSelected(int position) {
            notifySelectedItemChanged(position);
         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }
      });
   }

}
