package com.fendalia.allcodexk.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fendalia.allcodexk.R;

/**
 * Draws a circle, square or star of size mDimension, centred in the padded area, in one colour or
 * the select colour.
 */
public class IndicatorView extends View{
  private int mColor = Color.RED; // color инициализирован красным цветом по умолчанию
  private float mDimension = 10; // радиус по умолчанию - 10
  private int mForm = 0;
  private int mSelectColor = Color.WHITE;

  private Paint mPaint;


  public IndicatorView(Context context) {
    super(context);
    init(null, 0);
  }

  public IndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  /**
   * Gets the indicator color.
   *
   * @return The indicator color.
   */
  public int getColor() {
    return mColor;
  }

  /**
   * Sets the indicator color.
   *
   * @param color The indicator color.
   */
  public void setColor(int color) {
    mColor = color;
    invalidate();
  }

  /**
   * Gets the indicator size.
   *
   * @return The indicator size.
   */
  public float getDimension() {
    return mDimension;
  }

  /**
   * Sets the indicator size.
   *
   * @param dimension The indicator size.
   */
  public void setDimension(float dimension) {
    mDimension = dimension;
    // The star path is built from mDimension, so it must be rebuilt when the size changes. Colour
    // changes need no rebuild because onDraw sets the colour.
    invalidateTextPaintAndMeasurements();
    invalidate();
  }

  /**
   * Gets the indicator shape: 0 - circle, 1 - square, 2 - star.
   *
   * @return The indicator shape.
   */
  public int getForm() {
    return mForm;
  }

  /**
   * Sets the indicator shape: 0 - circle, 1 - square, 2 - star.
   *
   * @param form The indicator shape.
   */
  public void setForm(int form) {
    mForm = form;
    invalidate();
  }

  /**
   * Gets the color used when the indicator is selected.
   *
   * @return The selected color.
   */
  public int getSelectColor() {
    return mSelectColor;
  }

  /**
   * Sets the color used when the indicator is selected.
   *
   * @param selectcolor The selected color.
   */
  public void setSelectColor(int selectcolor) {
    mSelectColor = selectcolor;
    invalidate();
  }

  private boolean bSelected = false;

  @Override
  public boolean isSelected()
  {
    return bSelected;
  }

  @Override
  public void setSelected(boolean selected)
  {
    bSelected = selected;
    invalidate();
  }

  private void init(AttributeSet attrs, int defStyle) {
    // если есть, вызываем обработчики стилей
    final TypedArray a = getContext().obtainStyledAttributes(
        attrs, R.styleable.IndicatorView, defStyle, 0);

    // The defaults above apply when an attribute is absent from the XML.
    mSelectColor = a.getColor(R.styleable.IndicatorView_selectcolor, mSelectColor);
    mColor = a.getColor(R.styleable.IndicatorView_color, mColor);
    // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
    // values that should fall on pixel boundaries.
    mDimension = a.getDimension(
        R.styleable.IndicatorView_dimension, mDimension);
    mForm = a.getInteger(R.styleable.IndicatorView_form, mForm);

    a.recycle();

    // создаем кисть с заданными настройками
    mPaint = new Paint();
    // включает сглаживание
    mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    // Must run after mPaint is created, because it configures the paint.
    invalidateTextPaintAndMeasurements();
  }

  /**
   * The star outline is stored relative to the centre, because onDraw translates the canvas to the
   * middle first.
   */
  public Path starPath = new Path();

  private void invalidateTextPaintAndMeasurements() {
    // устанавливаем размер шрифта
    mPaint.setTextSize(mDimension);
    // задаем цвет
    mPaint.setColor(bSelected ? mSelectColor : mColor);
    // контур пятиконечной звезды вокруг центра
    starPath.reset();
    // The top tip is at 1.5 d. With d = 10, the points run (0,-15), (8.4,9.6), (-12.6,-4.8),
    // (12.6,-4.8), (-8.4,9.6).
    starPath.moveTo(0*mDimension, -1.5f*mDimension);
    starPath.lineTo(0.7f*1.2f*mDimension, 0.8f*1.2f*mDimension);
    starPath.lineTo(-1.26f*mDimension, -0.48f*mDimension);
    starPath.lineTo(1.26f*mDimension, -0.48f*mDimension);
    starPath.lineTo(-0.7f*1.2f*mDimension, 0.8f*1.2f*mDimension);
    starPath.close();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Получили стандартные значения отступов
    int pl = getPaddingLeft();
    int pt = getPaddingTop();
    int pr = getPaddingRight();
    int pb = getPaddingBottom();
    // Получаем доступную нам ширину и высоту
    int w = getWidth() - pl - pr;
    int h = getHeight() - pt - pb;
    // задаем цвет для рисования
    mPaint.setColor(bSelected ? mSelectColor : mColor);
    float d = mDimension;
    // Integer division may shift the centre half a pixel when the free space is odd.
    canvas.translate(pl + w / 2, pt + h / 2);
    // рисуем фигуру выбранной формы
    switch (mForm)
    {
      case 0:
        canvas.drawCircle(0, 0, d, mPaint);
        break;
      case 1:
        // A half-side of 0.86 d gives a square of about the same visual weight as a circle of
        // radius d.
        float dq = d*0.86f;
        canvas.drawRect(-dq, -dq, dq, dq, mPaint);
        break;
      // Any other form value draws nothing.
      case 2:
        canvas.drawPath(starPath, mPaint);
    }

  }
}
