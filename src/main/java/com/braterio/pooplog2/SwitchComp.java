/*
 * Draws a right-aligned toggle whose thumb slides over a track carrying the on and off labels side
 * by side. onMeasure builds the label layouts and sets switchWidth, switchHeight and thumbWidth.
 * onLayout turns those into the switch rectangle and snaps thumbPosition to the checked state.
 * onDraw paints from those fields, so it needs a measure and layout pass first. onTouchEvent moves
 * between idle, down and dragging modes, and stopDrag settles the checked state from fling
 * velocity or thumb position.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * A two-state toggle switch. The user may drag the thumb back and forth to
 * choose the selected option, or simply tap to toggle. The on and off texts
 * are drawn side by side on the track.
 */
public class SwitchComp extends CompoundButton 
{
	private final Rect paddingRect = new Rect();
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Drawable thumbDrawable;
	private Drawable trackDrawable;
	private ToggleableTextFormatter transformationMethod;
	private CharSequence textOn;
	private CharSequence textOff;
	private int switchMinWidth;
	private int switchPadding;
	private int thumbTextPadding;
	private int switchWidth, switchHeight;
	private int thumbWidth;
	private int switchTop, switchBottom, switchRight, switchLeft;
	/**
	 * Holds one of the TOUCH_MODE constants. It reaches DRAGGING only after a touch that began on
	 * the thumb moves past the slop.
	 */
	private int touchMode;
	private int touchSlop;
	/**
	 * While dragging, touchDownX advances on each accepted move, so each move applies only the
	 * distance since the previous one.
	 */
	private float touchDownX, touchDownY;
	private VelocityTracker velocityTracker = VelocityTracker.obtain();
	private int minFlingVelocity;
	/**
	 * Thumb offset in pixels from the inner left edge of the track, kept between 0 and
	 * getThumbScrollRange().
	 */
	private float thumbPosition;
	private Layout onTextLayout;
	private Layout offTextLayout;
	private int thumbInset;
	/**
	 * Raised to 1.7 times baseVerticalPadding when onMeasure must wrap the labels. The raise is
	 * taken from the styled base value, so it does not compound.
	 */
	private int switchPaddingVertical;
	private int baseVerticalPadding;
	private int onTextColor;
	private int offTextColor;
	private static final int TOUCH_MODE_IDLE = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_DRAGGING = 2;
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private ColorStateList textColors;
	
	private Typeface lightTypeface;
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private Typeface thinTypeface;

	/**
	 * Construct a new switch with default styling.
	 */
	
	public SwitchComp(Context context) 
	{
		this(context, null);
	}

	/**
	 * Construct a new switch with default styling, overridden by the
	 * specified attributes.
	 */
	public SwitchComp(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.switchStyle2);
	}

	/**
	 * Construct a new switch with a default style determined by the given
	 * theme attribute, overridden by the specified attributes.
	 */
	public SwitchComp(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		float density = getResources().getDisplayMetrics().density;
		textPaint.density = density;

		TypedArray switchStyleTypedArray = context.obtainStyledAttributes(attrs, 
				R.styleable.SwitchComp, defStyle, 0);

		thumbDrawable = switchStyleTypedArray.getDrawable(R.styleable.SwitchComp_thumb2);//graphic of the thumb
		trackDrawable = switchStyleTypedArray.getDrawable(R.styleable.SwitchComp_track2);//graphic of the track
		textOn = switchStyleTypedArray.getText(R.styleable.SwitchComp_textOn2);
		textOff = switchStyleTypedArray.getText(R.styleable.SwitchComp_textOff2);
		thumbTextPadding = switchStyleTypedArray.getDimensionPixelSize(R.styleable.SwitchComp_thumbTextPadding2, 20);
		switchMinWidth = switchStyleTypedArray.getDimensionPixelSize(R.styleable.SwitchComp_switchMinWidth2, 350);
		switchPadding = switchStyleTypedArray.getDimensionPixelSize(R.styleable.SwitchComp_switchPadding2, 0);
		thumbInset = switchStyleTypedArray.getDimensionPixelSize(R.styleable.SwitchComp_thumbInset, 20);
		switchPaddingVertical = switchStyleTypedArray.getDimensionPixelSize(R.styleable.SwitchComp_switchPaddingVertical, 20);
		baseVerticalPadding = switchPaddingVertical;
		onTextColor = switchStyleTypedArray.getColor(R.styleable.SwitchComp_onTextColor, -1);
		offTextColor  = switchStyleTypedArray.getColor(R.styleable.SwitchComp_offTextColor, -1);

		int appearance = switchStyleTypedArray.getResourceId(R.styleable.SwitchComp_switchTextAppearance2, 0);
		if (appearance != 0) 
		{
			applyTextAppearance(context, appearance);
		}
		switchStyleTypedArray.recycle();

		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();

		refreshDrawableState();
		setChecked(isChecked());
		
		// Registering a listener makes the view clickable; taps toggle through CompoundButton's
		// click handling.
		setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {}
		});
	}
	
	/**
	 * Applies the all-caps transformer when one is set, then centres the text in a StaticLayout. A
	 * maxWidth of 0 sizes the layout to the text's natural width; a positive maxWidth such as 100
	 * wraps lines at 100 pixels.
	 */
	private Layout makeLayout(CharSequence text, int maxWidth) 
	{
		CharSequence transformedText = 
				(transformationMethod != null) ? transformationMethod.transform(text, this) : text;
		
		if(maxWidth>0)
		{
			return new StaticLayout(transformedText, textPaint, (int) Math.ceil(maxWidth), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
		}
		else
		{
			return new StaticLayout(
				transformedText, textPaint, (int) Math.ceil(Layout.getDesiredWidth(transformedText, textPaint)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
		}
	}

	/**
	 * Hands the base class a cancelled copy so it drops its pressed state without treating the
	 * drag as a click. Only the copy is recycled.
	 */
	private void cancelTouch(MotionEvent ev) 
	{
		MotionEvent lMotionEvent = MotionEvent.obtain(ev);
		lMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(lMotionEvent);
		lMotionEvent.recycle();
	}

	private void setCheckedState(boolean checked) 
	{
		setChecked(checked);
	}

	/**
	 * The hit box is the thumb widened by touchSlop on all sides. Example: switchLeft 100,
	 * thumbPosition 40.4 (rounds to 40), slop 8, thumbWidth 60 and no thumb padding mean x must
	 * lie strictly between 132 and 208.
	 */
	private boolean hitThumb(float x, float y) 
	{
		thumbDrawable.getPadding(paddingRect);
		final int lThumbLeftBorder = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
		final int lThumbRightBorder = lThumbLeftBorder + thumbWidth + paddingRect.left + paddingRect.right + touchSlop * 2;

		final int lThumbTop = switchTop - touchSlop;
		final int lThumbBottom = switchBottom + touchSlop;
		return x > lThumbLeftBorder && x < lThumbRightBorder && y > lThumbTop && y < lThumbBottom;
	}

	
	private void stopDrag(MotionEvent ev) 
	{
		touchMode = TOUCH_MODE_IDLE;

		// Up and not canceled, also checks the switch has not been disabled
		// during the drag
		boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
		// Cancelling before the state change keeps the base class from toggling again on this up
		// event.
		cancelTouch(ev);

		if (commitChange) 
		{
			// Velocity is in pixels per second. A fling faster than minFlingVelocity decides by
			// direction, rightward meaning checked: xvel -900 with a minimum of 100 unchecks even
			// past the middle. Slower releases use the half-way rule.
			velocityTracker.computeCurrentVelocity(1000);
			float xvel = velocityTracker.getXVelocity();
			boolean newState;
			if (Math.abs(xvel) > minFlingVelocity) 
			{
				newState = xvel > 0;
			} 
			else 
			{
				newState = getTargetCheckedState();
			}
			setCheckedState(newState);
		} 
		else 
		{
			// Re-applying the current state snaps the thumb back to its end, undoing the dragged
			// position.
			setCheckedState(isChecked());
		}
	}

	private boolean getTargetCheckedState() 
	{
		// Checked at or beyond half the range, halved with integer division: range 201 gives 100,
		// so position 100 counts as checked.
		return thumbPosition >= getThumbScrollRange() / 2;
	}

	/**
	 * Travel available to the thumb is the switch width minus the thumb width and the track's
	 * horizontal padding, or 0 without a track. Example: 400 - 140 - 10 - 10 = 240.
	 */
	private int getThumbScrollRange() 
	{
		int lThumbScrollRange;
		
		if (trackDrawable == null) 
		{
			lThumbScrollRange = 0;
		} 
		else 
		{
			trackDrawable.getPadding(paddingRect);
			lThumbScrollRange = switchWidth - thumbWidth - paddingRect.left - paddingRect.right;
		}
		return lThumbScrollRange;
	}

	private void setThumbPosition(boolean pChecked) 
	{
		thumbPosition = pChecked ? getThumbScrollRange() : 0;
	}

	/**
	 * Reads the text color, size, style and all-caps flag from the specified
	 * TextAppearance resource and loads the Roboto typefaces.
	 */
	public void applyTextAppearance(Context context, int resid) 
	{
		TypedArray appearance = context.obtainStyledAttributes(resid, R.styleable.TextAppearanceSwitch);

		ColorStateList colors;
		int ts;
		int styleIndex;

		colors = appearance.getColorStateList(R.styleable.TextAppearanceSwitch_switchTextColor);
		if(colors != null)
		{
			textColors = colors;
		}
		else
		{
			textColors=getTextColors();
		}

		ts = appearance.getDimensionPixelSize(R.styleable.TextAppearanceSwitch_switchTextSize, 0);
		// A value of 0 means the size attribute is absent. Layout is requested only when the size
		// actually changes.
		if (ts != 0 && ts != textPaint.getTextSize()) 
		{
			textPaint.setTextSize(ts);
			requestLayout();
		}

		appearance.getInt(R.styleable.TextAppearanceSwitch_switchTypeface, -1);
		styleIndex = appearance.getInt(R.styleable.TextAppearanceSwitch_switchTextStyle, -1);

		regularTypeface = 
				Typeface.createFromAsset(
						context.getAssets(), "fonts/"+"Roboto-Regular.ttf");
		
		boldTypeface = 
				Typeface.createFromAsset(
						context.getAssets(), "fonts/"+"Roboto-Bold.ttf");
		
		lightTypeface = 
				Typeface.createFromAsset(
						context.getAssets(), "fonts/"+"Roboto-Light.ttf");
		
		thinTypeface = 
				Typeface.createFromAsset(
						context.getAssets(), "fonts/"+"Roboto-Thin.ttf");
		
		// The thin face is applied for every appearance. styleIndex, which is -1 when absent, only
		// selects the style derived from it.
		setTypefaceStyle(thinTypeface, styleIndex);
		
		// With the flag set, makeLayout uppercases labels through AllCapsTransformation, which
		// needs setAutoFormat(true) or it returns text unchanged. Without the flag, labels are
		// used as given.
		if (appearance.getBoolean(R.styleable.TextAppearanceSwitch_switchTextAllCaps, false)) 
		{
			transformationMethod = new AllCapsTransformation(
					getContext());
			transformationMethod.setAutoFormat(true);
		} 
		else 
		{
			transformationMethod = null;
		}

		setSingleLine(false);
		requestLayout();
		appearance.recycle();
	}

	/**
	 * Sets the Typeface and style in which the on/off text should be
	 * displayed, turning on fake bold and skew when the Typeface lacks
	 * the requested style.
	 */
	public void setTypefaceStyle(Typeface styleTypeface, int style)
	{
		// For a positive style, a styled face is derived and whatever bold or italic it lacks is
		// faked on the paint. Example: style 3 on a face whose getStyle() is 1 gives need 2, so
		// the text is skewed by -0.25 but not fake-bolded. Otherwise both fakes are cleared.
		if (style > 0) 
		{
			Typeface lTypeface;
			if (styleTypeface == null) 
			{
				lTypeface = Typeface.defaultFromStyle(style);
			} 
			else 
			{
				lTypeface = Typeface.create(styleTypeface, style);
			}

			setSwitchTypeface(lTypeface);
			// now compute what (if any) algorithmic styling is needed
			int typefaceStyle = lTypeface != null ? lTypeface.getStyle() : 0;
			int need = style & ~typefaceStyle;
			textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
			textPaint.setTextSkewX(((need & Typeface.ITALIC) != 0) ? -0.25f : 0);

		} 
		else 
		{
			textPaint.setFakeBoldText(false);
			textPaint.setTextSkewX(0);
			setSwitchTypeface(styleTypeface);
		}
	}

	@Override
	protected void drawableStateChanged() 
	{
		super.drawableStateChanged();
		int[] myDrawableState = getDrawableState();

		if (thumbDrawable != null) 
		{
			thumbDrawable.setState(myDrawableState);
		}

		if (trackDrawable != null) 
		{
			trackDrawable.setState(myDrawableState);
		}
		invalidate();
	}

	@Override
	public int getCompoundPaddingRight() {
		// Reserves the switch's width on the right so the caption text does not run under it.
		// switchPadding is added only when a caption exists.
		int padding = super.getCompoundPaddingRight() + switchWidth;
		if (!TextUtils.isEmpty(getText())) {
			padding += switchPadding;
		}
		return padding;
	}

	public int getSwitchMinWidth() {
		return switchMinWidth;
	}

	public int getSwitchPadding() {
		return switchPadding;
	}

	/**
	 * Returns the text shown for the off state.
	 */
	public CharSequence getTextOff() {
		return textOff;
	}

	/**
	 * Returns the text shown for the on state.
	 */
	public CharSequence getTextOn() {
		return textOn;
	}

	/**
	 * Returns the thumb drawable.
	 */
	public Drawable getThumbDrawable() {
		return thumbDrawable;
	}

	public int getThumbTextPadding() {
		return thumbTextPadding;
	}

	/**
	 * Returns the track drawable.
	 */
	public Drawable getTrackDrawable() {
		return trackDrawable;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) 
	{
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) 
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int lSwitchLeft = switchLeft;
		int lSwitchTop = switchTop;
		int lSwitchRight = switchRight;
		int lSwitchBottom = switchBottom;

		int lDrawLeft, lDrawTop, lDrawRight, lDrawBottom;
		
		// Draw the switch
		lDrawLeft = getWidth() - getPaddingRight();
		lDrawLeft -= switchWidth;
		lDrawRight = lDrawLeft + switchWidth;
		trackDrawable.setBounds(lDrawLeft, lSwitchTop, lDrawRight, lSwitchBottom);
		trackDrawable.draw(canvas);

		// Left edge of the track, used to position the texts
		int lTrackLeft = lDrawLeft;

		// Clip to the inner area of the track
		canvas.save();

		trackDrawable.getPadding(paddingRect);
		lDrawLeft = lSwitchLeft + paddingRect.left;
		lDrawTop = lSwitchTop + paddingRect.top;
		lDrawRight = lSwitchRight - paddingRect.right;
		lDrawBottom = lSwitchBottom - paddingRect.bottom;
		// The clip spans the track's inner width but the full switch height, so the thumb cannot
		// cover the track's side padding.
		canvas.clipRect(lDrawLeft, lSwitchTop, lDrawRight, lSwitchBottom);

		// Draw the thumb
		thumbDrawable.getPadding(paddingRect);
		float thumbPositionVar = thumbPosition;

		lDrawLeft += (int) thumbPositionVar;
		lDrawRight = lDrawLeft + thumbWidth;
		thumbDrawable.setBounds(lDrawLeft, lSwitchTop, lDrawRight, lSwitchBottom);
		thumbDrawable.draw(canvas);
		
		// A second save lets the first restore undo only the on-label translation; the last
		// restore also removes the clip.
		canvas.save();

		double switchPosition = thumbPositionVar / getThumbScrollRange();
		
		textPaint.drawableState = getDrawableState();
		// Both layouts were built on textPaint, so colouring through offTextLayout's paint colours
		// whichever label is drawn next. The two labels pass the colours to blendColors in
		// opposite order.
		offTextLayout.getPaint().setColor(AppUtils.blendColors(onTextColor, offTextColor, switchPosition));
		// Centres the on label in the left half: switchWidth 400 and label width 120 give offset
		// 80, so the label starts 40 pixels in and centres at 100. Vertically it is centred within
		// switchHeight.
		int textOffset = (switchWidth/2)-(onTextLayout.getWidth());
		canvas.translate(lTrackLeft+(textOffset/2), lSwitchTop + ((switchHeight)-onTextLayout.getHeight())/2);
		
		onTextLayout.draw(canvas);
		canvas.restore();
		
		textPaint.drawableState = getDrawableState();
		offTextLayout.getPaint().setColor(AppUtils.blendColors(offTextColor, onTextColor, switchPosition));
		textOffset = (switchWidth/2)-(offTextLayout.getWidth());
		canvas.translate(lTrackLeft+(textOffset/2)+(switchWidth/2), lSwitchTop + ((switchHeight)-offTextLayout.getHeight())/2);
		offTextLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
		// On every layout, any dragged position is replaced by the end for the current checked
		// state.
		setThumbPosition(isChecked());
		int lSwitchRight, lSwitchLeft, lSwitchTop, lSwitchBottom, lSwitchPadding;
		
		lSwitchPadding = getPaddingRight();
		
		lSwitchRight = getWidth() - lSwitchPadding;
		lSwitchLeft = lSwitchRight - switchWidth;

		switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK)
		{
			default:
			case Gravity.TOP:
				lSwitchTop = getPaddingTop();
				lSwitchBottom = lSwitchTop + switchHeight;
				break;

			case Gravity.CENTER_VERTICAL:
				lSwitchTop = ((getPaddingTop() + getHeight()) - getPaddingBottom()) / 2
						- switchHeight / 2;
				lSwitchBottom = lSwitchTop + switchHeight;
				break;

			case Gravity.BOTTOM:
				lSwitchBottom = getHeight() - getPaddingBottom();
				lSwitchTop = lSwitchBottom - switchHeight;
				break;
		}

		switchLeft = lSwitchLeft;
		switchTop = lSwitchTop;
		switchBottom = lSwitchBottom;
		switchRight = lSwitchRight;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Layouts are built only when absent (setTextOn and setTextOff drop theirs). Later measures
		// keep whatever layouts exist, including wrapped ones from the narrow case below.
		if (onTextLayout == null) 
		{
			 onTextLayout = makeLayout(textOn, 0);
		}
			
		if (offTextLayout == null) 
		{
			offTextLayout = makeLayout(textOff, 0);
		}
		
		trackDrawable.getPadding(paddingRect);
		final int lOnTextWidth = onTextLayout.getWidth();
		final int lOffTextWidth = offTextLayout.getWidth();
		final int lMaxTextWidth = Math.max(lOnTextWidth, lOffTextWidth);
		// Leaves room for two of the wider label plus view padding, track padding and four thumb
		// insets, with switchMinWidth as the minimum. Example: labels 100 and 80, no view padding,
		// track padding 10 each and inset 20 give 200 + 20 + 80 = 300, so 350 wins.
		int lSwitchWidth = 
				Math.max(
						switchMinWidth,
						(2 * lMaxTextWidth) + 
						getPaddingLeft() + getPaddingRight() + 
						(paddingRect.left + paddingRect.right) +
						(thumbInset * 4));
		final int lScaledSwitchWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		int lMaxThumbWidth = lMaxTextWidth;

		// Too wide for the available space: wrap the texts and make the switch taller
		if (lScaledSwitchWidth > 0 && lSwitchWidth > lScaledSwitchWidth) 
		{
			// Each label gets half the available width less two insets: 280 available with inset
			// 20 wraps the labels at 100 pixels.
			lMaxThumbWidth= (lScaledSwitchWidth / 2) - (thumbInset * 2);
			onTextLayout = makeLayout(textOn, lMaxThumbWidth);
			offTextLayout = makeLayout(textOff, lMaxThumbWidth);
			lSwitchWidth=lScaledSwitchWidth;
			switchPaddingVertical=(int) (baseVerticalPadding*1.7);
		}
		// The second term wins unless the padding is negative. Example: intrinsic height 40 with
		// padding 20 gives 120, or 40 + 34 * 4 = 176 after the narrow-case raise.
		final int lSwitchHeight =
				Math.max(trackDrawable.getIntrinsicHeight(), trackDrawable.getIntrinsicHeight() + (switchPaddingVertical * 4));
		
		// The thumb covers one label plus an inset on each side, for example 100 + 40 = 140.
		thumbWidth = (lMaxThumbWidth) + (thumbInset * 2);
		
		// Stored before super.onMeasure, which reads getCompoundPaddingRight and so needs the new
		// switchWidth.
		switchWidth = lSwitchWidth;
		switchHeight = lSwitchHeight;
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int lMeasuredHeight = getMeasuredHeight();
		if (lMeasuredHeight < lSwitchHeight) 
		{
			setMeasuredDimension(getMeasuredWidth(), lSwitchHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		velocityTracker.addMovement(ev);
		final int lAction = ev.getActionMasked();
		
		switch (lAction) 
		{
			case MotionEvent.ACTION_DOWN: 
			{
				final float x = ev.getX();
				final float y = ev.getY();
				// Touches that miss the thumb, or arrive while the view is disabled, stay idle and
				// go to the base class, where a tap toggles.
				if (isEnabled() && hitThumb(x, y)) {
					touchMode = TOUCH_MODE_DOWN;
					touchDownX = x;
					touchDownY = y;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: 
			{
				switch (touchMode) 
				{
					case TOUCH_MODE_IDLE: 
					{
						// Nothing to do
						break;
					}

					case TOUCH_MODE_DOWN: 
					{
						final float x = ev.getX();
						final float y = ev.getY();
						// Once the touch passes the slop on either axis, a drag starts. The parent
						// may no longer intercept, and the reference point moves here so the thumb
						// does not jump by the slop.
						if (Math.abs(x - touchDownX) > touchSlop
								|| Math.abs(y - touchDownY) > touchSlop) 
						{
							touchMode = TOUCH_MODE_DRAGGING;
							getParent().requestDisallowInterceptTouchEvent(true);
							touchDownX = x;
							touchDownY = y;
							return true;
						}
						break;
					}

					case TOUCH_MODE_DRAGGING: 
					{
						final float x = ev.getX();
						final float dx = x - touchDownX;
						// Example: position 230, range 240 and dx 25 give min(255, 240) = 240. The
						// move is consumed even when the thumb is already at an end.
						float newPos = Math.max(0, Math.min(thumbPosition + dx, getThumbScrollRange()));
						if (newPos != thumbPosition) 
						{
							thumbPosition = newPos;
							touchDownX = x;
							invalidate();
						}
						return true;
					}
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: 
			{
				// A finished drag is settled by stopDrag and not passed on, so it is not also
				// taken as a click. Other gestures reset the mode and the tracker.
				if (touchMode == TOUCH_MODE_DRAGGING) {
					stopDrag(ev);
					return true;
				}
				touchMode = TOUCH_MODE_IDLE;
				velocityTracker.clear();
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setThumbPosition(isChecked());
		invalidate();
	}

	/**
	 * Sets the typeface in which the on/off text should be displayed.
	 */
	public void setSwitchTypeface(Typeface tf) {
		if (textPaint.getTypeface() != tf) {
			textPaint.setTypeface(tf);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets the minimum width of the switch.
	 * 
	 * @param pixels
	 *            the minimum width in pixels
	 */
	public void setSwitchMinWidth(int pixels) {
		switchMinWidth = pixels;
		requestLayout();
	}

	/**
	 * Sets the horizontal padding between the switch and the caption text.
	 * 
	 * @param pixels
	 *            the amount of padding in pixels
	 */
	public void setSwitchPadding(int pixels) {
		switchPadding = pixels;
		requestLayout();
	}

	/**
	 * Sets the text shown for the off state.
	 */
	public void setTextOff(CharSequence textOff) {
		this.textOff = textOff;
		offTextLayout = null;
		requestLayout();
	}

	/**
	 * Sets the text shown for the on state.
	 */
	public void setTextOn(CharSequence textOn) {
		this.textOn = textOn;
		onTextLayout = null;
		requestLayout();
	}

	/**
	 * Sets the thumb drawable.
	 */
	public void setThumbDrawable(Drawable thumb) {
		this.thumbDrawable = thumb;
		requestLayout();
	}

	/**
	 * Sets the thumb drawable by specifying a resource ID.
	 */
	public void setThumbResource(int resId) {
		setThumbDrawable(getContext().getResources().getDrawable(resId));
	}

	/**
	 * Sets the horizontal padding between the thumb and the on/off text.
	 */
	public void setThumbTextPadding(int pixels) {
		thumbTextPadding = pixels;
		requestLayout();
	}

	/**
	 * Sets the track drawable.
	 */
	public void setTrackDrawable(Drawable track) {
		this.trackDrawable = track;
		requestLayout();
	}

	/**
	 * Sets the track drawable by specifying a resource ID.
	 */
	public void setTrackResource(int resId) {
		setTrackDrawable(getContext().getResources().getDrawable(resId));
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || who == thumbDrawable
				|| who == trackDrawable;
	}
}
