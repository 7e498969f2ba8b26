/*
 * Shows seven trend charts (type and volume pies, bars and month-over-month scatters, plus a
 * time-of-day horizontal bar) whose data is fetched by the host activity through TrendsCallback.
 * onResume asks the host for month labels and then calls loadAllCharts, which hides every chart
 * behind a progress bar and requests all seven charts. Each result comes back through showResults,
 * which maps a task id to a slot in populateChart; that method styles the chart, sets its data and
 * makes its layout visible, and once at least seven children of the charts container are visible
 * the progress bar is dismissed. Arrow buttons on the two scatter charts step their start or end
 * month through monthLabels and request just that scatter chart again. The month ranges, scatter
 * scroll indexes and page scroll offset are saved in onSaveInstanceState and read back in
 * onCreateView.
 */
package com.braterio.pooplog2;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.ScatterData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host activity must implement TrendsCallback, checked in onAttach. State shared across
 * methods is the two month ranges, the two scatter x indexes, the saved scroll offset and the
 * firstRun and justClicked flags.
 */
public class TrendsFragment extends Fragment {

	/**
	 * Each title's text is a circle glyph span followed by the matching scatter legend label,
	 * rebuilt on every populateChart call for that scatter slot.
	 */
	private TextView typeSeries1Title, typeSeries2Title, volumeSeries1Title, volumeSeries2Title;
	/**
	 * Series 1 buttons move the start month held in index 0 of a range array and series 2 buttons
	 * the end month in index 1; left steps back one entry in monthLabels and right steps forward,
	 * wrapping at the ends.
	 */
	private ImageView typeSeries1Left, typeSeries2Left, typeSeries1Right, typeSeries2Right, volumeSeries1Left,
			volumeSeries2Left, volumeSeries1Right, volumeSeries2Right;
	private ScatterChart scatterByTypeChart, scatterByVolumeChart;
	private PieChart pieTypeChart, pieVolumeChart;
	private BarChart barTypeChart, barVolumeChart;
	private HorizontalBarChart timeOfDayChart;
	/**
	 * Each chart layout is a child of chartsContainer. showProgressBar makes them invisible and
	 * populateChart makes its own layout visible again, and getVisibleChartCount counts those
	 * children to decide when loading is done.
	 */
	private LinearLayout pieTypeLayout, barTypeLayout, scatterTypeLayout, pieVolumeLayout,
			barVolumeLayout, scatterVolumeLayout, timeOfDayLayout, cardContainer, chartsContainer;
	private ScrollView scrollRoot;
	/**
	 * A blank text is shown only while its slot displays mock data and is hidden again as soon as
	 * real data arrives.
	 */
	private TextView pieTypeBlankText, barTypeBlankText, scatterTypeBlankText, pieVolumeBlankText,
			barVolumeBlankText, scatterVolumeBlankText, timeOfDayBlankText;
	private ProgressBar progressBar;

    /**
     * Both animations are loaded once in bindViews and reused; show and hide play them only when
     * the view being hidden is currently visible.
     */
    private Animation fadeInAnimation, fadeOutAnimation;
	
	private String logTag = "fragment_trends";
	private Resources resources = null;

	/**
	 * Index 0 holds the series 1 (start) month and index 1 the series 2 (end) month. Both stay
	 * null until populateChart parses the scatter legend or onCreateView restores them, and the
	 * bump listeners read both entries without a null check.
	 */
	private Calendar[] typeChartRange = new Calendar[2];
	private Calendar[] volumeChartRange = new Calendar[2];
	/**
	 * Parses and formats an abbreviated month name with a four-digit year in the default locale.
	 * The same format must match both the scatter legend labels and the strings in monthLabels, or
	 * parsing and matching fail.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
	/**
	 * True until hideProgressBar first runs; while true, every slot plays its entry animation. It
	 * is restored from saved state with a default of false.
	 */
	private boolean firstRun = true;
	private boolean unusedFlag = false;
	/**
	 * Set by every bump click and cleared only when onCreateView restores state; while set,
	 * hideProgressBar does not apply the saved scroll offset.
	 */
	private boolean justClicked = false;

	/**
	 * Lowest visible x index of each scatter chart, recorded whenever the user drags it.
	 * populateChart moves the chart back to this index, resetting any value outside 0 to 31 to 0.
	 */
	private int typeXLocation = 0;
	private int volumeXLocation = 0;
	/**
	 * Vertical scroll offset of the page read from saved state; hideProgressBar scrolls to it only
	 * when it is above 0.
	 */
	private int viewY = 0;

	/**
	 * Supplies placeholder data keyed by the same slot ids 0 to 6 when a result carries no chart
	 * data.
	 */
	private ChartDataBuilder chartDataBuilder = new ChartDataBuilder();

	// This the callback implementation used as a default while the fragment is not attached
	private static TrendsCallback NO_OP_CALLBACK = new TrendsCallback() {

		@Override public void loadTypeScatterChart(final Date rangeStart, final Date rangeEnd, final boolean useLightTheme) {}
		@Override public void loadVolumeScatterChart(final Date rangeStart, final Date rangeEnd, final boolean useLightTheme) {}
		@Override public void loadVolumeBarChart(final boolean useLightTheme) {}
		@Override public void loadTypeBarChart(final boolean useLightTheme) {}
        @Override public void loadTypePieChart(final boolean useLightTheme) {}
		@Override public void loadVolumePieChart(final boolean useLightTheme) {}
		@Override public void loadTimeOfDayChart(final boolean useLightTheme) {}
		// Callers that consult this stub see portrait orientation and the easter egg turned off,
		// and every load request is dropped.
		@Override public boolean isPortrait() { return true; }
        @Override public void loadMonthLabels() {}
        @Override public boolean isEasterEggDisplayed() { return false; }
    };

	/**
	 * Returns 0 before bindViews has run. Example: with six chart layouts visible and the seventh
	 * still invisible, it returns 6 and populateChart keeps the progress bar up.
	 */
	private int getVisibleChartCount() {

		int numVisibleCharts = 0;

		if (chartsContainer != null) {

			// Only direct children of chartsContainer are counted, and INVISIBLE and GONE both
			// count as not visible.
			for (int i = 0; i < chartsContainer.getChildCount(); i++) {

				if (chartsContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
					++numVisibleCharts;
				}
			}

			AppLog.info(logTag, "running getVisibleChartCount(): " + numVisibleCharts);

		}

		return numVisibleCharts;
	}

	/**
	 * Called from onCreateView on every new view hierarchy. It needs an attached activity, because
	 * getActivity() is dereferenced without a check, and it must run before any method that
	 * touches the bound views.
	 */
	private View bindViews(View view) {

		resources = getActivity().getResources();

		if (resources != null) {
		}

        // These use the platform's stock fade animations and are shared by showProgressBar and
        // hideProgressBar.
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

		// scrollRoot is later used to restore and save the page scroll position, and
		// chartsContainer holds the seven chart layouts.
		scrollRoot = (ScrollView) view.findViewById(R.id.sv_fragment_trends_root);
		cardContainer = (LinearLayout) view.findViewById(R.id.card_container_trends);
		chartsContainer = (LinearLayout) view.findViewById(R.id.page_charts_container_trends);

		pieTypeLayout = (LinearLayout) view.findViewById(R.id.layout_chart_pie_totals_by_type);
		barTypeLayout = (LinearLayout) view.findViewById(R.id.layout_chart_bar_totals_by_type);
		scatterTypeLayout = (LinearLayout) view.findViewById(R.id.layout_chart_scatter_month_over_month_by_type);
		pieVolumeLayout = (LinearLayout) view.findViewById(R.id.layout_chart_pie_totals_by_volume);
		barVolumeLayout = (LinearLayout) view.findViewById(R.id.layout_chart_bar_totals_by_volume);
		scatterVolumeLayout = (LinearLayout) view.findViewById(R.id.layout_chart_scatter_month_over_month_by_volume);
		timeOfDayLayout = (LinearLayout) view.findViewById(R.id.layout_chart_horizontal_bar_totals_by_time_of_day);

		pieTypeBlankText = (TextView) view.findViewById(R.id.chart_pie_totals_by_type_blank_text);
		barTypeBlankText = (TextView) view.findViewById(R.id.chart_bar_totals_by_type_blank_text);
		scatterTypeBlankText = (TextView) view.findViewById(R.id.chart_scatter_month_over_month_by_type_blank_text);
		pieVolumeBlankText = (TextView) view.findViewById(R.id.chart_pie_totals_by_volume_blank_text);
		barVolumeBlankText = (TextView) view.findViewById(R.id.chart_bar_totals_by_volume_blank_text);
		scatterVolumeBlankText = (TextView) view.findViewById(R.id.chart_scatter_month_over_month_by_volume_blank_text);
		timeOfDayBlankText = (TextView) view.findViewById(R.id.chart_horizontal_bar_totals_by_time_of_day_blank_text);

		pieTypeChart = (PieChart) view.findViewById(R.id.chart_pie_totals_by_type_chart);
		barTypeChart = (BarChart) view.findViewById(R.id.chart_bar_totals_by_type_chart);
		scatterByTypeChart = (ScatterChart) view.findViewById(R.id.chart_scatter_month_over_month_by_type_chart);
		pieVolumeChart = (PieChart) view.findViewById(R.id.chart_pie_totals_by_volume_chart);
		barVolumeChart = (BarChart) view.findViewById(R.id.chart_bar_totals_by_volume_chart);
		scatterByVolumeChart = (ScatterChart) view.findViewById(R.id.chart_scatter_month_over_month_by_volume_chart);
		timeOfDayChart = (HorizontalBarChart) view.findViewById(R.id.chart_horizontal_bar_totals_by_time_of_day_chart);

		// The series views are looked up inside the scatter layouts, so if either scatter layout
		// is missing from the inflated layout these lookups throw a NullPointerException.
		typeSeries1Title = (TextView) scatterTypeLayout.findViewById(R.id.chart_scatter_month_over_month_by_type_series_1_title);
		typeSeries2Title = (TextView) scatterTypeLayout.findViewById(R.id.chart_scatter_month_over_month_by_type_series_2_title);
		typeSeries1Left = (ImageView) scatterTypeLayout.findViewById(R.id.chart_scatter_month_over_month_by_type_series_1_left);
		typeSeries2Left = (ImageView) scatterTypeLayout.findViewById(R.id.chart_scatter_month_over_month_by_type_series_2_left);
		typeSeries1Right = (ImageView) scatterTypeLayout.findViewById(R.id.chart_scatter_month_over_month_by_type_series_1_right);
		typeSeries2Right = (ImageView) scatterTypeLayout.findViewById(R.id.chart_scatter_month_over_month_by_type_series_2_right);

		volumeSeries1Title = (TextView) scatterVolumeLayout.findViewById(R.id.chart_scatter_month_over_month_by_volume_series_1_title);
		volumeSeries2Title = (TextView) scatterVolumeLayout.findViewById(R.id.chart_scatter_month_over_month_by_volume_series_2_title);
		volumeSeries1Left = (ImageView) scatterVolumeLayout.findViewById(R.id.chart_scatter_month_over_month_by_volume_series_1_left);
		volumeSeries2Left = (ImageView) scatterVolumeLayout.findViewById(R.id.chart_scatter_month_over_month_by_volume_series_2_left);
		volumeSeries1Right = (ImageView) scatterVolumeLayout.findViewById(R.id.chart_scatter_month_over_month_by_volume_series_1_right);
		volumeSeries2Right = (ImageView) scatterVolumeLayout.findViewById(R.id.chart_scatter_month_over_month_by_volume_series_2_right);

        // SCATTER CHART BUMP BUTTON LISTENERS

		typeSeries1Left.setOnClickListener(onTypeSeries1LeftClick);
		// The listener fields are initialised when the fragment is constructed, so they already
		// exist here.
		typeSeries2Left.setOnClickListener(onTypeSeries2LeftClick);
		typeSeries1Right.setOnClickListener(onTypeSeries1RightClick);
		typeSeries2Right.setOnClickListener(onTypeSeries2RightClick);

		volumeSeries1Left.setOnClickListener(onVolumeSeries1LeftClick);
		volumeSeries2Left.setOnClickListener(onVolumeSeries2LeftClick);
		volumeSeries1Right.setOnClickListener(onVolumeSeries1RightClick);
		volumeSeries2Right.setOnClickListener(onVolumeSeries2RightClick);

		// The progress bar and chartsContainer swap visibility in showProgressBar and
		// hideProgressBar.
		progressBar = (ProgressBar) view.findViewById(R.id.async_progress);

		return view;

	}

	/**
	 * Fills one of seven chart slots, chosen by taskId 0 to 6. It does nothing if the fragment is
	 * detached. Null data is replaced by mock data for that slot, and the slot's blank text is
	 * shown over it; real data hides that text again. An unknown taskId configures nothing but
	 * still runs the visible-count check at the end. A slot whose layout or chart was never bound
	 * returns early, skipping that check.
	 */
	private void populateChart(ChartData<?> data, final int taskId) {

		AppLog.info(logTag, "running populateChart()");

		// Every branch loads fonts or display metrics through getActivity(), so nothing is touched
		// once the fragment is detached.
		if (getActivity() != null) {

			// The raw type lets either real or mock data be cast to the concrete PieData, BarData
			// or ScatterData each slot expects; data of the wrong kind for a slot throws a
			// ClassCastException at setData.
			ChartData chartData = data;

			boolean showMock;

			// if no data was given, show mock chart data together with the chart's blank text
			if (data == null){
				chartData = chartDataBuilder.buildMockChartData(taskId);
				showMock = true;
			} else {
				showMock = false;
			}

			// Each case loads the light typeface again through FontHelper rather than sharing one
			// across slots.
			Typeface lightTypeFace;

			switch (taskId) {

				case 0:

					// A slot whose chart or layout is missing returns without the visible-count
					// check, so that chart never counts toward dismissing the progress bar.
					if (pieTypeLayout != null && pieTypeChart != null) {

						if (pieTypeBlankText != null)
						{
							pieTypeBlankText.setVisibility(showMock ? View.VISIBLE : View.GONE);
						}

						// PIE CHART
						pieTypeChart.setDescription("");

						// The hole takes 60 percent of the radius with a white transparent ring
						// out to 64 percent, and slice labels are off so only the legend names the
						// slices.
						pieTypeChart.setCenterText("");
						pieTypeChart.setDrawHoleEnabled(true);
						pieTypeChart.setDrawCenterText(false);
						pieTypeChart.setHoleRadius(60f);
						pieTypeChart.setHoleColorTransparent(true);
						pieTypeChart.setTransparentCircleColor(Color.WHITE);
						pieTypeChart.setTransparentCircleRadius(64f);

						// Slice values are shown as percentages of the total rather than raw
						// counts, and the chart starts rotated by 300 degrees.
						pieTypeChart.setUsePercentValues(true);
						pieTypeChart.setDrawSliceText(false);
						pieTypeChart.setRotationAngle(300);
						// Rotation and touch are enabled only while the easter egg is displayed.
						pieTypeChart.setRotationEnabled(callback.isEasterEggDisplayed());
						pieTypeChart.setTouchEnabled(callback.isEasterEggDisplayed());

						lightTypeFace = FontHelper.loadTypeface(getActivity(), "Light");

						chartData.setValueTypeface(lightTypeFace);
						chartData.setValueTextSize(10f);

						pieTypeChart.setData((PieData)chartData);

						Legend legend = pieTypeChart.getLegend();

						// The legend is centred inside the pie with an upward offset of 22; the
						// volume pie uses 20.
						legend.setYOffset(-22f);
						legend.setTextSize(10f);
						legend.setPosition(Legend.LegendPosition.PIECHART_CENTER);
						legend.setTypeface(lightTypeFace);

						// invalidate comes before the optional animation, so a reload after the
						// first run redraws without animating.
						pieTypeChart.invalidate();

						// Entry animations play only until the first hideProgressBar call clears
						// firstRun. After that, reloads in onResume redraw without animating.
						if (firstRun) {
							pieTypeChart.animateY(1250);
						}

						pieTypeLayout.setVisibility(View.VISIBLE);

					} else {
						return;
					}

					break;

				case 1:

					if (barTypeLayout != null && barTypeChart != null) {

						if (barTypeBlankText != null)
						{
							barTypeBlankText.setVisibility(showMock ? View.VISIBLE : View.GONE);
						}

						// BAR CHART

						barTypeChart.setDescription("");

						barTypeChart.setDrawGridBackground(false);
						barTypeChart.setDrawBarShadow(false);
						barTypeChart.setDrawBorders(false);
						// The bar chart ignores touches, so it cannot be zoomed or dragged.
						barTypeChart.setTouchEnabled(false);

						XAxis xAxis = barTypeChart.getXAxis();
						xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

						lightTypeFace = FontHelper.loadTypeface(getActivity(), "Light");

						xAxis.setTypeface(lightTypeFace);
						xAxis.setDrawGridLines(false);
						xAxis.setDrawAxisLine(true);

						YAxis yAxis = barTypeChart.getAxisLeft();

						yAxis.setTypeface(lightTypeFace);

						yAxis.setValueFormatter(new PoopCountFormatter(false));
						yAxis.setDrawGridLines(false);
						// setSpaceTop(1f) adds one percent of headroom above the tallest bar.
						yAxis.setSpaceTop(1f);

						// Example: a tallest bar of 3 uses automatic min and max scaling and
						// labels only the two axis bounds; a tallest bar of 12 gets six labels
						// forced to even spacing.
						if (chartData.getYMax() < 5) {
							barTypeChart.setAutoScaleMinMaxEnabled(true);
							yAxis.setShowOnlyMinMax(true);
						} else {
							yAxis.setLabelCount(6, true);
						}

						// Only the left axis carries labels; the right axis is turned off.
						YAxis rightAxis = barTypeChart.getAxisRight();
						rightAxis.setEnabled(false);

						chartData.setValueTypeface(lightTypeFace);
						chartData.setValueTextSize(10f);

						barTypeChart.setData((BarData)chartData);

						Legend legend = barTypeChart.getLegend();
						legend.setTextSize(10f);
						legend.setTypeface(lightTypeFace);
						legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

						barTypeChart.invalidate();

						if (firstRun) {
							barTypeChart.animateY(1750);
						}

						barTypeLayout.setVisibility(View.VISIBLE);

					} else {
						return;
					}

					break;

				case 2:

					// Same guard as the other slots: a missing scatter layout or chart skips this
					// slot entirely.
					if (scatterTypeLayout != null && scatterByTypeChart != null) {

						if (scatterTypeBlankText != null)
						{
							scatterTypeBlankText.setVisibility(showMock ? View.VISIBLE : View.GONE);
						}

						// SCATTER CHART

						scatterByTypeChart.setDescription("");

						scatterByTypeChart.setDrawGridBackground(false);
						// Zoom, pinch, click and scale are all off; horizontal dragging still
						// moves the view, which is what the gesture listener below records.
						scatterByTypeChart.setDoubleTapToZoomEnabled(false);
						scatterByTypeChart.setPinchZoom(false);
						scatterByTypeChart.setClickable(false);
						scatterByTypeChart.setScaleEnabled(false);

						// Highlighting is disabled on the data set itself, so taps do not mark
						// points.
						chartData.setHighlightEnabled(false);

						XAxis xAxis = scatterByTypeChart.getXAxis();
						xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

						lightTypeFace = FontHelper.loadTypeface(getActivity(), "Light");

						xAxis.setTypeface(lightTypeFace);
						xAxis.setDrawGridLines(true);
						xAxis.setGridLineWidth(1.0f);
						// Grid lines are black at alpha 8 of 255, about 3 percent, and axis lines
						// at alpha 32, about 12.5 percent.
						xAxis.setGridColor(Color.argb(8, 0, 0, 0));
						xAxis.setDrawAxisLine(true);
						xAxis.setDrawLabels(true);
						xAxis.setSpaceBetweenLabels(0);
						xAxis.setAxisLineWidth(1f);
						xAxis.setAxisLineColor(Color.argb(32, 0, 0, 0));

						YAxis yAxis = scatterByTypeChart.getAxisLeft();

						yAxis.setTypeface(lightTypeFace);
						// Nine forced labels with a maximum of 8 and no top space; if the axis
						// starts at 0, the labels fall on each whole number from 0 to 8 for
						// PoopTypeFormatter to format.
						yAxis.setLabelCount(9, true);
						yAxis.setValueFormatter(new PoopTypeFormatter());
						yAxis.setAxisMaxValue(8f);
						yAxis.setSpaceTop(0f);
						yAxis.setDrawGridLines(true);
						yAxis.setGridLineWidth(1f);
						yAxis.setGridColor(Color.argb(8, 0, 0, 0));
						yAxis.setAxisLineWidth(1f);
						yAxis.setAxisLineColor(Color.argb(32, 0, 0, 0));

						YAxis rightAxis = scatterByTypeChart.getAxisRight();
						rightAxis.setEnabled(false);

						scatterByTypeChart.setData((ScatterData)chartData);

						Legend legend = scatterByTypeChart.getLegend();
						legend.setTextSize(10f);
						legend.setTypeface(lightTypeFace);
						legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

						// RETAIN MONTHS SHOWN AND SCROLL LOCATION
						if (!callback.isPortrait()) {
							scatterByTypeChart.setVisibleXRangeMaximum(17);
						} else {
							scatterByTypeChart.setVisibleXRangeMaximum(9);
						}

						// The two calendars are created lazily and then reused. If parsing fails
						// or the legend has fewer than two labels, the error is logged and the
						// range keeps its previous value, or the current time if it was just
						// created.
						try {
							if (typeChartRange[0] == null) {
								typeChartRange[0] = Calendar.getInstance(Locale.getDefault());
							}

							if (typeChartRange[1] == null) {
								typeChartRange[1] = Calendar.getInstance(Locale.getDefault());
							}

							// Legend labels are trimmed before parsing, and label 0 becomes the
							// start month and label 1 the end month used by the bump buttons.
							typeChartRange[0].setTime(monthFormat.parse(legend.getLabels()[0].trim()));
							typeChartRange[1].setTime(monthFormat.parse(legend.getLabels()[1].trim()));

						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						} catch (ArrayIndexOutOfBoundsException e) {
							AppLog.error(logTag, e.getMessage());
						}

						// CREATE CIRCLE GLYPH
						DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
						// Converts 12 dp to pixels with the density scale densityDpi / 160. At 480
						// dpi this gives 12 × 3.0 = 36 px; at 420 dpi 12 × 2.625 = 31.5, truncated
						// to 31 by the inner cast.
						int circleSize = (int) ((int) (12 * (metrics.densityDpi / 160f)) + 0.5);

						ShapeDrawable circle = new ShapeDrawable(new ArcShape(0f, 360f));

						circle.setIntrinsicHeight(circleSize);
						circle.setIntrinsicWidth(circleSize);

						// Real data with the easter egg off uses brown gradient entry 7; mock data
						// or the easter egg uses material colour entry 9. The second glyph follows
						// the same rule with entries 3 and 5.
						if (!callback.isEasterEggDisplayed() && !showMock) {
							circle.getPaint().setColor(ChartColors.brownGradientAscending[7]);
						} else {
							circle.getPaint().setColor(ChartColors.materialColors[9]);
						}

						ImageSpan circleSpan = new ImageSpan(circle, ImageSpan.ALIGN_BASELINE);

						// The string starts with eight spaces; the span below covers characters 0
						// to 5, so the glyph replaces the first five and three spaces remain
						// before the label.
						SpannableString circleSpanString = new SpannableString("        "
								+ legend.getLabels()[0]);

						circleSpanString.setSpan(circleSpan, 0, 5,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						typeSeries1Title.setText(circleSpanString, TextView.BufferType.SPANNABLE);
						// The second call removes the compound drawable set by the first, so the
						// glyph appears only through the text span.
						typeSeries1Title.setCompoundDrawablesWithIntrinsicBounds(circle, null, null,
								null);
						typeSeries1Title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);

						// With real data and the easter egg off all four buttons get the dark
						// brown background; otherwise series 1 buttons get green and series 2
						// buttons blue.
						if (!callback.isEasterEggDisplayed() && !showMock) {
							typeSeries1Left.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
							typeSeries2Left.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
							typeSeries1Right.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
							typeSeries2Right.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
						} else {
							typeSeries1Left.setBackgroundResource(R.drawable.colorstate_background_material_green);
							typeSeries2Left.setBackgroundResource(R.drawable.colorstate_background_material_blue);
							typeSeries1Right.setBackgroundResource(R.drawable.colorstate_background_material_green);
							typeSeries2Right.setBackgroundResource(R.drawable.colorstate_background_material_blue);
						}

						// CREATE ANOTHER CIRCLE GLYPH
						circleSize = (int) ((int) (10 * (metrics.densityDpi / 160f)) + 0.5);

						ShapeDrawable circle2 = new ShapeDrawable(new ArcShape(0f, 360f));

						circle2.setIntrinsicHeight(circleSize);
						circle2.setIntrinsicWidth(circleSize);

						if (!callback.isEasterEggDisplayed() && !showMock) {
							circle2.getPaint().setColor(ChartColors.brownGradientAscending[3]);
						} else {
							circle2.getPaint().setColor(ChartColors.materialColors[5]);
						}

						ImageSpan circle2Span = new ImageSpan(circle2, ImageSpan.ALIGN_BASELINE);

						SpannableString circle2SpanString = new SpannableString("        "
								+ (legend.getLabels().length > 1 ? legend.getLabels()[1] : ""));

						circle2SpanString.setSpan(circle2Span, 0, 5,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						typeSeries2Title.setText(circle2SpanString, TextView.BufferType.SPANNABLE);
						typeSeries2Title.setCompoundDrawablesWithIntrinsicBounds(circle2, null,
								null, null);
						typeSeries2Title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);

						// The legend is disabled only after its labels were read, since the series
						// titles above now show that text.
						legend.setEnabled(false);

						// Example: a saved index of 40 or -1 is reset to 0, so the chart opens at
						// its first month.
						if (typeXLocation < 0 || typeXLocation > 31) {
							typeXLocation = 0;
						}

						scatterByTypeChart.moveViewToX(typeXLocation);

						// The listener is replaced on every populate. Only onChartTranslate does
						// anything, storing the lowest visible x index for moveViewToX here and
						// for onSaveInstanceState.
						scatterByTypeChart
								.setOnChartGestureListener(new com.github.mikephil.charting.listener.OnChartGestureListener() {

									@Override
									public void onChartDoubleTapped(MotionEvent me) {
									}

									@Override
									public void onChartSingleTapped(MotionEvent me) {
									}

									@Override
									public void onChartGestureEnd(MotionEvent me,
													com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {
									}

									@Override
									public void onChartGestureStart(MotionEvent me,
													com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {
									}

									@Override
									public void onChartFling(MotionEvent me,
													MotionEvent me2, float distanceX, float distanceY) {
									}

									@Override
									public void onChartTranslate(MotionEvent me, float dX, float dY) {
										typeXLocation = scatterByTypeChart.getLowestVisibleXIndex();
									}

									@Override
									public void onChartScale(MotionEvent me, float scaleX,
													float scaleY) {
									}

									@Override
									public void onChartLongPressed(MotionEvent me) {
									}
								});

						// The data is marked changed before invalidate so the chart recalculates
						// its bounds for the new data.
						chartData.notifyDataChanged();

						scatterByTypeChart.invalidate();

						// A bump click reloads without calling showProgressBar, so the layout is
						// still visible and the chart animates; after loadAllCharts has hidden
						// every layout, it animates only on the first run.
						if (firstRun || scatterTypeLayout.getVisibility() == View.VISIBLE) {
							scatterByTypeChart.animateX(750);
						}

						scatterTypeLayout.setVisibility(View.VISIBLE);

					} else {
						return;
					}

					break;

				case 3:

					// Configured the same way as the type pie, with the legend offset at -20
					// instead of -22.
					if (pieVolumeLayout != null && pieVolumeChart != null) {

						if (pieVolumeBlankText != null)
						{
							pieVolumeBlankText.setVisibility(showMock ? View.VISIBLE : View.GONE);
						}

						// PIE CHART
						pieVolumeChart.setDescription("");

						pieVolumeChart.setCenterText("");
						pieVolumeChart.setDrawHoleEnabled(true);
						pieVolumeChart.setDrawCenterText(false);
						pieVolumeChart.setHoleRadius(60f);
						pieVolumeChart.setHoleColorTransparent(true);
						pieVolumeChart.setTransparentCircleColor(Color.WHITE);
						pieVolumeChart.setTransparentCircleRadius(64f);

						pieVolumeChart.setUsePercentValues(true);
						pieVolumeChart.setDrawSliceText(false);
						pieVolumeChart.setRotationAngle(300);
						pieVolumeChart.setRotationEnabled(callback.isEasterEggDisplayed());
						pieVolumeChart.setTouchEnabled(callback.isEasterEggDisplayed());

						lightTypeFace = FontHelper.loadTypeface(getActivity(), "Light");

						chartData.setValueTypeface(lightTypeFace);
						chartData.setValueTextSize(10f);

						pieVolumeChart.setData((PieData)chartData);

						Legend legend = pieVolumeChart.getLegend();
						legend.setYOffset(-20f);
						legend.setTextSize(10f);
						legend.setPosition(Legend.LegendPosition.PIECHART_CENTER);
						legend.setTypeface(lightTypeFace);

						pieVolumeChart.invalidate();

						if (firstRun) {
							pieVolumeChart.animateY(1250);
						}

						pieVolumeLayout.setVisibility(View.VISIBLE);

					} else {
						return;
					}
					break;

				case 4:

					// Configured the same way as the type bar chart.
					if (barVolumeLayout != null && barVolumeChart != null) {

						if (barVolumeBlankText != null)
						{
							barVolumeBlankText.setVisibility(showMock ? View.VISIBLE : View.GONE);
						}

						// BAR CHART

						barVolumeChart.setDescription("");

						barVolumeChart.setDrawGridBackground(false);
						barVolumeChart.setDrawBarShadow(false);
						barVolumeChart.setDrawBorders(false);
						barVolumeChart.setTouchEnabled(false);

						XAxis xAxis = barVolumeChart.getXAxis();
						xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

						lightTypeFace = FontHelper.loadTypeface(getActivity(), "Light");

						xAxis.setTypeface(lightTypeFace);
						xAxis.setDrawGridLines(false);
						xAxis.setDrawAxisLine(true);

						YAxis yAxis = barVolumeChart.getAxisLeft();

						yAxis.setTypeface(lightTypeFace);

						yAxis.setValueFormatter(new PoopCountFormatter(false));
						yAxis.setDrawGridLines(false);
						yAxis.setSpaceTop(1f);

						// Same label rule as the type bar chart; in this slot
						// setAutoScaleMinMaxEnabled is not called.
						if (chartData.getYMax() < 5) {
							yAxis.setShowOnlyMinMax(true);
						} else {
							yAxis.setLabelCount(6, true);
						}

						YAxis rightAxis = barVolumeChart.getAxisRight();
						rightAxis.setEnabled(false);

						chartData.setValueTypeface(lightTypeFace);
						chartData.setValueTextSize(10f);

						barVolumeChart.setData((BarData)chartData);

						Legend legend = barVolumeChart.getLegend();
						legend.setTextSize(10f);
						legend.setTypeface(lightTypeFace);
						legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

						barVolumeChart.invalidate();

						if (firstRun) {
							barVolumeChart.animateY(1750);
						}

						barVolumeLayout.setVisibility(View.VISIBLE);

					} else {
						return;
					}

					break;

				case 5:

					// Mirrors the type scatter slot, using volumeChartRange, volumeXLocation, the
					// volume series views and a size axis.
					if (scatterVolumeLayout != null && scatterByVolumeChart != null) {

						if (scatterVolumeBlankText != null)
						{
							scatterVolumeBlankText.setVisibility(showMock ? View.VISIBLE : View.GONE);
						}

						// SCATTER CHART
						scatterByVolumeChart.setDescription("");

						scatterByVolumeChart.setDrawGridBackground(false);
						scatterByVolumeChart.setDoubleTapToZoomEnabled(false);
						scatterByVolumeChart.setPinchZoom(false);
						scatterByVolumeChart.setClickable(false);
						scatterByVolumeChart.setScaleEnabled(false);

						chartData.setHighlightEnabled(false);

						XAxis xAxis = scatterByVolumeChart.getXAxis();
						xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

						lightTypeFace = FontHelper.loadTypeface(getActivity(), "Light");

						xAxis.setTypeface(lightTypeFace);
						xAxis.setDrawGridLines(true);
						xAxis.setGridLineWidth(1.0f);
						xAxis.setGridColor(Color.argb(8, 0, 0, 0));
						xAxis.setDrawAxisLine(true);
						xAxis.setDrawLabels(true);
						xAxis.setSpaceBetweenLabels(0);
						xAxis.setAxisLineWidth(1f);
						xAxis.setAxisLineColor(Color.argb(32, 0, 0, 0));

						YAxis yAxis = scatterByVolumeChart.getAxisLeft();

						yAxis.setTypeface(lightTypeFace);
						// Seven forced labels with a maximum of 6; if the axis starts at 0, they
						// fall on each whole number from 0 to 6 for SizeFormatter to format.
						yAxis.setLabelCount(7, true);
						yAxis.setValueFormatter(new SizeFormatter());
						yAxis.setAxisMaxValue(6f);
						yAxis.setSpaceTop(0f);
						yAxis.setDrawGridLines(true);
						yAxis.setGridLineWidth(1f);
						yAxis.setGridColor(Color.argb(8, 0, 0, 0));
						yAxis.setAxisLineWidth(1f);
						yAxis.setAxisLineColor(Color.argb(32, 0, 0, 0));

						YAxis rightAxis = scatterByVolumeChart.getAxisRight();
						rightAxis.setEnabled(false);

						scatterByVolumeChart.setData((ScatterData)chartData);

						Legend legend = scatterByVolumeChart.getLegend();
						legend.setTextSize(10f);
						legend.setTypeface(lightTypeFace);
						legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

						// RETAIN MONTHS SHOWN AND SCROLL LOCATION
						if (!callback.isPortrait()) {
							scatterByVolumeChart.setVisibleXRangeMaximum(17);
						} else {
							scatterByVolumeChart.setVisibleXRangeMaximum(9);
						}

						// Same lazy creation and parsing as the type range; failures are logged
						// and leave the previous values.
						try {
							if (volumeChartRange[0] == null) {
								volumeChartRange[0] = Calendar.getInstance(Locale.getDefault());
							}

							if (volumeChartRange[1] == null) {
								volumeChartRange[1] = Calendar.getInstance(Locale.getDefault());
							}

							volumeChartRange[0].setTime(monthFormat.parse(legend.getLabels()[0].trim()));
							volumeChartRange[1].setTime(monthFormat.parse(legend.getLabels()[1].trim()));

						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						} catch (ArrayIndexOutOfBoundsException e) {
							AppLog.error(logTag, e.getMessage());
						}

						// CREATE CIRCLE GLYPH
						DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
						// Same 12 dp and 10 dp glyph sizing and colour rule as the type scatter
						// slot.
						int circleSize = (int) ((int) (12 * (metrics.densityDpi / 160f)) + 0.5);

						ShapeDrawable circle = new ShapeDrawable(new ArcShape(0f, 360f));

						circle.setIntrinsicHeight(circleSize);
						circle.setIntrinsicWidth(circleSize);

						if (!callback.isEasterEggDisplayed() && !showMock) {
							circle.getPaint().setColor(ChartColors.brownGradientAscending[7]);
						} else {
							circle.getPaint().setColor(ChartColors.materialColors[9]);
						}

						ImageSpan circleSpan = new ImageSpan(circle, ImageSpan.ALIGN_BASELINE);

						SpannableString circleSpanString = new SpannableString("        "
								+ legend.getLabels()[0]);

						circleSpanString.setSpan(circleSpan, 0, 5,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						volumeSeries1Title
								.setText(circleSpanString, TextView.BufferType.SPANNABLE);
						volumeSeries1Title.setCompoundDrawablesWithIntrinsicBounds(circle, null,
								null, null);
						volumeSeries1Title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);

						// Button backgrounds follow the same rule as the type scatter buttons.
						if (!callback.isEasterEggDisplayed() && !showMock) {
							volumeSeries1Left.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
							volumeSeries2Left.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
							volumeSeries1Right.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
							volumeSeries2Right.setBackgroundResource(R.drawable.colorstate_background_dark_brown);
						} else {
							volumeSeries1Left.setBackgroundResource(R.drawable.colorstate_background_material_green);
							volumeSeries2Left.setBackgroundResource(R.drawable.colorstate_background_material_blue);
							volumeSeries1Right.setBackgroundResource(R.drawable.colorstate_background_material_green);
							volumeSeries2Right.setBackgroundResource(R.drawable.colorstate_background_material_blue);
						}


						// CREATE ANOTHER CIRCLE GLYPH
						circleSize = (int) ((int) (10 * (metrics.densityDpi / 160f)) + 0.5);

						ShapeDrawable circle2 = new ShapeDrawable(new ArcShape(0f, 360f));

						circle2.setIntrinsicHeight(circleSize);
						circle2.setIntrinsicWidth(circleSize);

						if (!callback.isEasterEggDisplayed() && !showMock) {
							circle2.getPaint().setColor(ChartColors.brownGradientAscending[3]);
						} else {
							circle2.getPaint().setColor(ChartColors.materialColors[5]);
						}

						ImageSpan circle2Span = new ImageSpan(circle2, ImageSpan.ALIGN_BASELINE);

						SpannableString circle2SpanString = new SpannableString("        "
								+ (legend.getLabels().length > 1 ? legend.getLabels()[1] : ""));

						circle2SpanString.setSpan(circle2Span, 0, 5,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						volumeSeries2Title.setText(circle2SpanString, TextView.BufferType.SPANNABLE);
						volumeSeries2Title.setCompoundDrawablesWithIntrinsicBounds(circle2, null,
								null, null);
						volumeSeries2Title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);

						legend.setEnabled(false);

						// Example: a saved index above 31 or below 0 is reset to 0 before the
						// chart is moved.
						if (volumeXLocation < 0 || volumeXLocation > 31) {
							volumeXLocation = 0;
						}

						scatterByVolumeChart.moveViewToX(volumeXLocation);

						scatterByVolumeChart.setOnChartGestureListener(new com.github.mikephil.charting.listener.OnChartGestureListener() {

							@Override
							public void onChartDoubleTapped(MotionEvent me) {
							}

							@Override
							public void onChartSingleTapped(MotionEvent me) {
							}

							@Override
							public void onChartGestureEnd(MotionEvent me, com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {
							}

							@Override
							public void onChartGestureStart(MotionEvent me, com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture lastPerformedGesture) {
							}

							@Override
							public void onChartFling(MotionEvent me, MotionEvent me2, float distanceX, float distanceY) {
							}

							@Override
							public void onChartTranslate(MotionEvent me, float dX, float dY) {
								// Records the drag position so that onSaveInstanceState and the
								// next populate can use it.
								volumeXLocation = scatterByVolumeChart.getLowestVisibleXIndex();
							}

							@Override
							public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
							}

							@Override
							public void onChartLongPressed(MotionEvent me) {
							}
						});

						chartData.notifyDataChanged();

						scatterByVolumeChart.invalidate();

						// Same animation rule as the type scatter: animate on the first run or
						// when a bump click reloaded a chart that is still visible.
						if (firstRun || scatterVolumeLayout.getVisibility() == View.VISIBLE) {
							scatterByVolumeChart.animateX(750);
						}

						scatterVolumeLayout.setVisibility(View.VISIBLE);

					} else {
						return;
					}

					break;

				case 6:

					if (timeOfDayLayout != null && timeOfDayChart != null) {

						if (timeOfDayBlankText != null)
						{
							timeOfDayBlankText.setVisibility(showMock ? View.VISIBLE : View.GONE);
						}

						// HORIZONTAL BAR CHART

						timeOfDayChart.setDescription("");

						timeOfDayChart.setDrawGridBackground(false);
						timeOfDayChart.setDrawBarShadow(false);
						timeOfDayChart.setDrawBorders(false);
						// 50 extra units of offset are added on the right side of the chart area,
						// and touch is disabled.
						timeOfDayChart.setExtraRightOffset(50.0f);
						timeOfDayChart.setTouchEnabled(false);

						XAxis xAxis = timeOfDayChart.getXAxis();
						xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

						lightTypeFace = FontHelper.loadTypeface(getActivity(), "Light");

						xAxis.setTypeface(lightTypeFace);
						xAxis.setTextSize(10f);
						xAxis.setDrawGridLines(false);
						xAxis.setDrawAxisLine(true);

						YAxis yAxis = timeOfDayChart.getAxisLeft();

						// Example: a longest bar of 23 gives an axis maximum of 33, leaving room
						// beyond the longest bar; the axis itself is hidden.
						yAxis.setAxisMaxValue(chartData.getYMax() + 10f);
						yAxis.setEnabled(false);

						YAxis rightAxis = timeOfDayChart.getAxisRight();
						rightAxis.setEnabled(false);

						chartData.setValueTypeface(lightTypeFace);
						chartData.setValueTextSize(10f);

						Legend legend = timeOfDayChart.getLegend();
						// The legend is turned off, so only the axis and value labels describe the
						// bars.
						legend.setEnabled(false);

						timeOfDayChart.setData((BarData)chartData);
						timeOfDayChart.invalidate();

						if (firstRun) {
							timeOfDayChart.animateX(1000);
						}

						timeOfDayLayout.setVisibility(View.VISIBLE);

					} else {
					    return;
                    }

					break;
			}

			// Any slot that never reaches here, or a result that never arrives, keeps the count
			// below seven and leaves the progress bar up. After a bump reload every layout is
			// already visible, so hideProgressBar runs again.
			if (getVisibleChartCount() >= 7) {
				hideProgressBar();
			}

		}

	}

    /**
     * Requires bindViews to have run, since chartsContainer and progressBar are used without null
     * checks.
     */
    private void showProgressBar() {
        AppLog.info(logTag, "running showProgressBar()");

        // The fade pair plays only when the charts are currently showing; otherwise the swap
        // happens without animation.
        if (chartsContainer.getVisibility() == View.VISIBLE) {
            chartsContainer.startAnimation(fadeOutAnimation);
            progressBar.startAnimation(fadeInAnimation);
        }

        chartsContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Each chart layout is hidden until its new result arrives, so the visible-count check
        // in populateChart waits for all seven again.
        for (int i = 0; i < chartsContainer.getChildCount(); i++) {
            chartsContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from populateChart once every chart layout is visible again. It restores scroll,
     * swaps the progress bar for the charts and ends the first-run phase.
     */
    private void hideProgressBar() {

        AppLog.info(logTag, "running hideProgressBar()");
        AppLog.info(logTag, "sViewY: " + viewY);
        AppLog.info(logTag, "justClicked: " + justClicked);

        // The scroll is posted to the view's message queue so it runs after the visibility change
        // below is handled. It is skipped after a bump click or when no positive offset was
        // restored.
        if (!justClicked && viewY > 0) {
            scrollRoot.post(new Runnable() { @Override public void run() {
                    //noinspection ConstantConditions
                    scrollRoot.scrollTo(0, viewY);
            }});
        }

        // Fades only if the progress bar is still showing, so a repeat call after a bump reload
        // swaps nothing visibly.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.startAnimation(fadeOutAnimation);
            chartsContainer.startAnimation(fadeInAnimation);
        }

        chartsContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // Cleared here and never set back to true, so later reloads skip the entry animations.
        firstRun = false;

    }

	/**
	 * Routes a worker result to the chart it belongs to. Task 58 only stores the month labels used
	 * by the scatter bump buttons. Tasks 81 to 87 map to populateChart slots: 83 is type pie (0),
	 * 82 is type bar (1), 85 is type scatter (2), 84 is volume pie (3), 81 is volume bar (4), 86
	 * is volume scatter (5) and 87 is time of day (6). A null result is logged and otherwise
	 * ignored, so the matching chart stays hidden and the progress bar may never be dismissed.
	 */
	public void showResults(WorkerFragment.TaskResult result, final int taskId) {
		AppLog.info(logTag, "running showResults(TASK ID: " + taskId + ")");

		boolean nullTest;

		nullTest = result == null;

		AppLog.info(logTag, "resultPair null? " + (nullTest ? "true" : "false"));

		// Any task id not listed below is ignored without a log entry.
		if (result != null) {
			switch (taskId) {

				case 58:

					AppLog.info(logTag, "switched into FLAG_ASYNC_DB_GET_ALL_MONTHS_AND_YEARS");

					// A result without labels keeps the previous list, so the bump buttons keep
					// working with the last known months.
					if (result.labels != null) {
						monthLabels = result.labels;
					}

					break;

				case 83:

					populateChart(result.chartData, 0);

					break;

				case 82:

                    populateChart(result.chartData, 1);

					break;

				case 85:

                    populateChart(result.chartData, 2);

					break;

				case 84:

                    populateChart(result.chartData, 3);

					break;

				case 81:

                    populateChart(result.chartData, 4);

					break;

				case 86:

                    populateChart(result.chartData, 5);

					break;

				case 87:

                    populateChart(result.chartData, 6);

					break;
			}
		}
	}

	// TRENDS CALLBACK INTERFACE

	public interface TrendsCallback {

		/**
		 * Each load method asks the host to produce one chart; its result is expected back through
		 * showResults. loadAllCharts passes null for both dates when no month range is known.
		 */
		void loadTypeScatterChart(final Date rangeStart, final Date rangeEnd, final boolean useLightTheme);
		void loadVolumeScatterChart(final Date rangeStart, final Date rangeEnd, final boolean useLightTheme);
		void loadVolumeBarChart(final boolean useLightTheme);
		void loadTypeBarChart(final boolean useLightTheme);
		void loadTypePieChart(final boolean useLightTheme);
		void loadVolumePieChart(final boolean useLightTheme);
		void loadTimeOfDayChart(final boolean useLightTheme);
		/**
		 * populateChart uses this to choose colours and to allow pie rotation, and loadAllCharts
		 * and onResume pass it on as useLightTheme.
		 */
		boolean isEasterEggDisplayed();
		void loadMonthLabels();
		/**
		 * Decides whether a scatter chart shows up to 17 or 9 x values at once.
		 */
		boolean isPortrait();

	}



	// SCATTER CHART BUTTON ONCLICKS

	private View.OnClickListener onTypeSeries1LeftClick = new View.OnClickListener() {

		// LEFT-TYPE
		@Override
		public void onClick(View v) {

			// Marks this reload as user driven, so hideProgressBar leaves the scroll position
			// alone. This assumes the type range was already filled by populateChart or a state
			// restore.
			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(typeChartRange[0].getTimeInMillis());
			end.setTime(typeChartRange[1].getTimeInMillis());

			// Finds the label equal to the current start month and moves the start one entry back.
			// Example: with labels [A, B, C], a start of B becomes A and a start of A wraps to C.
			// If nothing matches or parsing fails, the start stays the same and the chart reloads
			// with the same range.
			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(start))) {

					if (i == 0) {

						try {
							typeChartRange[0].setTime(monthFormat.parse(monthLabels.get
									(monthLabels.size() - 1)));
							start.setTime(typeChartRange[0].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							typeChartRange[0].setTime(monthFormat.parse(monthLabels.get(i - 1)));
							start.setTime(typeChartRange[0].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			// Only the start month changed; the end month is passed as it was.
			callback.loadTypeScatterChart(start, end, callback.isEasterEggDisplayed());
		}

	};

	/**
	 * Moves the type start month one entry forward in monthLabels, wrapping from the last label to
	 * the first.
	 */
	private View.OnClickListener onTypeSeries1RightClick = new View.OnClickListener() {

		// RIGHT-TYPE
		@Override
		public void onClick(View v) {

			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(typeChartRange[0].getTimeInMillis());
			end.setTime(typeChartRange[1].getTimeInMillis());

			// Example: with labels [A, B, C], a start of B becomes C and a start of C wraps to A.
			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(start))) {

					if (i == monthLabels.size() - 1) {

						try {
							typeChartRange[0].setTime(monthFormat.parse(monthLabels.get(0)));
							start.setTime(typeChartRange[0].getTimeInMillis());

						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							typeChartRange[0].setTime(monthFormat.parse(monthLabels.get(i + 1)));
							start.setTime(typeChartRange[0].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			callback.loadTypeScatterChart(start, end, callback.isEasterEggDisplayed());
		}
	};

	/**
	 * Moves the type end month one entry back in monthLabels, wrapping from the first label to the
	 * last.
	 */
	private View.OnClickListener onTypeSeries2LeftClick = new View.OnClickListener() {

		// LEFT-TYPE
		@Override
		public void onClick(View v) {

			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(typeChartRange[0].getTimeInMillis());
			end.setTime(typeChartRange[1].getTimeInMillis());

			// The search matches on the end month here, and only typeChartRange[1] is changed.
			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(end))) {

					if (i == 0) {

						try {
							typeChartRange[1].setTime(monthFormat.parse(monthLabels.get(monthLabels.size() - 1)));
							end.setTime(typeChartRange[1].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							typeChartRange[1].setTime(monthFormat.parse(monthLabels.get(i - 1)));
							end.setTime(typeChartRange[1].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			callback.loadTypeScatterChart(start, end, callback.isEasterEggDisplayed());
		}

	};

	/**
	 * Moves the type end month one entry forward in monthLabels, wrapping from the last label to
	 * the first.
	 */
	private View.OnClickListener onTypeSeries2RightClick = new View.OnClickListener() {

		// RIGHT-TYPE
		@Override
		public void onClick(View v) {

			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(typeChartRange[0].getTimeInMillis());
			end.setTime(typeChartRange[1].getTimeInMillis());

			// Example: with labels [A, B, C], an end of A becomes B and an end of C wraps to A.
			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(end))) {

					if (i == monthLabels.size() - 1) {

						try {
							typeChartRange[1].setTime(monthFormat.parse(monthLabels.get(0)));
							end.setTime(typeChartRange[1].getTimeInMillis());

						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							typeChartRange[1].setTime(monthFormat.parse(monthLabels.get(i + 1)));
							end.setTime(typeChartRange[1].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			callback.loadTypeScatterChart(start, end, callback.isEasterEggDisplayed());
		}
	};

	private View.OnClickListener onVolumeSeries1LeftClick = new View.OnClickListener() {

		// LEFT-VOLUME
		@Override
		public void onClick(View v) {

			// Like the type buttons, this expects volumeChartRange to hold both months already.
			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(volumeChartRange[0].getTimeInMillis());
			end.setTime(volumeChartRange[1].getTimeInMillis());

			// This is the volume counterpart of the type start-month step back, using
			// volumeChartRange and loadVolumeScatterChart.
			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(start))) {

					if (i == 0) {

						try {
							volumeChartRange[0].setTime(monthFormat.parse(monthLabels.get
									(monthLabels.size() - 1)));
							start.setTime(volumeChartRange[0].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							volumeChartRange[0].setTime(monthFormat.parse(monthLabels.get(i - 1)));
							start.setTime(volumeChartRange[0].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			callback.loadVolumeScatterChart(start, end, callback.isEasterEggDisplayed());
		}

	};

	/**
	 * Volume counterpart of the type start-month step forward, changing volumeChartRange[0] only.
	 */
	private View.OnClickListener onVolumeSeries1RightClick = new View.OnClickListener() {

		// RIGHT-VOLUME
		@Override
		public void onClick(View v) {

			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(volumeChartRange[0].getTimeInMillis());
			end.setTime(volumeChartRange[1].getTimeInMillis());

			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(start))) {

					if (i == monthLabels.size() - 1) {

						try {
							volumeChartRange[0].setTime(monthFormat.parse(monthLabels.get(0)));
							start.setTime(volumeChartRange[0].getTimeInMillis());

						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							volumeChartRange[0].setTime(monthFormat.parse(monthLabels.get(i + 1)));
							start.setTime(volumeChartRange[0].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			callback.loadVolumeScatterChart(start, end, callback.isEasterEggDisplayed());
		}
	};

	/**
	 * Volume counterpart of the type end-month step back, changing volumeChartRange[1] only.
	 */
	private View.OnClickListener onVolumeSeries2LeftClick = new View.OnClickListener() {

		// LEFT-VOLUME
		@Override
		public void onClick(View v) {

			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(volumeChartRange[0].getTimeInMillis());
			end.setTime(volumeChartRange[1].getTimeInMillis());

			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(end))) {

					if (i == 0) {

						try {
							volumeChartRange[1].setTime(monthFormat.parse(monthLabels.get(monthLabels.size() - 1)));
							end.setTime(volumeChartRange[1].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							volumeChartRange[1].setTime(monthFormat.parse(monthLabels.get(i - 1)));
							end.setTime(volumeChartRange[1].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			callback.loadVolumeScatterChart(start, end, callback.isEasterEggDisplayed());
		}

	};

	/**
	 * Volume counterpart of the type end-month step forward, changing volumeChartRange[1] only.
	 */
	private View.OnClickListener onVolumeSeries2RightClick = new View.OnClickListener() {

		// RIGHT-VOLUME
		@Override
		public void onClick(View v) {

			justClicked = true;

			Date start = new Date();
			Date end = new Date();

			start.setTime(volumeChartRange[0].getTimeInMillis());
			end.setTime(volumeChartRange[1].getTimeInMillis());

			for (int i = 0; i < monthLabels.size(); i++) {
				if (TextUtils.equals(monthLabels.get(i), monthFormat.format(end))) {

					if (i == monthLabels.size() - 1) {

						try {
							volumeChartRange[1].setTime(monthFormat.parse(monthLabels.get(0)));
							end.setTime(volumeChartRange[1].getTimeInMillis());

						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}

					} else {
						try {
							volumeChartRange[1].setTime(monthFormat.parse(monthLabels.get(i + 1)));
							end.setTime(volumeChartRange[1].getTimeInMillis());
						} catch (ParseException e) {
							AppLog.error(logTag, e.getMessage());
						}
					}
					break;
				}
			}

			callback.loadVolumeScatterChart(start, end, callback.isEasterEggDisplayed());
		}

	};


	/**
	 * Filled by task 58 in showResults. While it is empty, every bump click finds no match and
	 * reloads the current range unchanged.
	 */
	List<String> monthLabels = new ArrayList<>();

	/**
	 * Holds the no-op stub until onAttach and again after onDetach, so calls made while detached
	 * do nothing.
	 */
	TrendsCallback callback = NO_OP_CALLBACK;

	// Required empty public constructor
	public TrendsFragment() { }

	/**
	 * showProgressBar runs first, so every chart layout is hidden before any request goes out and
	 * the visible count starts again from zero.
	 */
	public void loadAllCharts(final boolean useLightTheme) {

		AppLog.info(logTag, "running getAllCharts()");

		if (useLightTheme) {
			// The easter egg is logged at error level so it stands out in the log.
			AppLog.error(logTag, "! ! ! ! ! !  E  A  S  T  E  R     E  G  G  ! ! ! ! ! ! ");
		}

		showProgressBar();

		callback.loadTypePieChart(useLightTheme);
		callback.loadTypeBarChart(useLightTheme);

		// On the first load the ranges are still null. They are filled from the scatter legend in
		// populateChart or restored in onCreateView.
		if (typeChartRange[0] != null && typeChartRange[1] != null) {

			// A range counts as known only when both calendars are at least 1 ms past the epoch.
			// Example: a restored bundle without the key gives getLong a value of 0, so both dates
			// are sent as null.
			if (typeChartRange[0].getTimeInMillis() >= 1L && typeChartRange[1].getTimeInMillis() >= 1L) {

				Date start = new Date();
				Date end = new Date();

				start.setTime(typeChartRange[0].getTimeInMillis());
				end.setTime(typeChartRange[1].getTimeInMillis());

				callback.loadTypeScatterChart(start, end, useLightTheme);

			} else {

				callback.loadTypeScatterChart(null, null, useLightTheme);

			}

		} else {

			callback.loadTypeScatterChart(null, null, useLightTheme);

		}

		callback.loadVolumePieChart(useLightTheme);
		callback.loadVolumeBarChart(useLightTheme);

		// Same rule as the type range: both calendars must exist and be past the epoch, or null
		// dates are sent.
		if (volumeChartRange[0] != null && volumeChartRange[1] != null) {

			if (volumeChartRange[0].getTimeInMillis() >= 1L && volumeChartRange[1].getTimeInMillis() >= 1L) {

				Date start = new Date();
				Date end = new Date();

				start.setTime(volumeChartRange[0].getTimeInMillis());
				end.setTime(volumeChartRange[1].getTimeInMillis());

				callback.loadVolumeScatterChart(start, end, useLightTheme);

			} else {

				callback.loadVolumeScatterChart(null, null, useLightTheme);

			}

		} else {

			callback.loadVolumeScatterChart(null, null, useLightTheme);

		}

		// The time-of-day chart is requested last, after both scatter requests.
		callback.loadTimeOfDayChart(useLightTheme);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		AppLog.info(logTag, "running onAttach()");

		// callback implemented by parent
		try {
			// Throws a ClassCastException with a readable message if the host activity does not
			// implement TrendsCallback.
			callback = (TrendsCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement trends_Callback callback functions");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.info(logTag, "running onCreateView()" + ((savedInstanceState == null) ? " NEW" : " RESTORED"));
		AppLog.info(logTag, " savedInstanceState: " + ((savedInstanceState == null) ? "null" : "not null"));

		View rootView = inflater.inflate(R.layout.fragment_trends, container, false);

		// bindViews must run before any restore below, since later lifecycle calls use the views
		// it binds.
		rootView = bindViews(rootView);

		if (savedInstanceState != null) {

			AppLog.info(logTag, "restoring savedInstanceState..");

			// A missing key defaults to false, so a restored instance plays no entry animations.
			firstRun = savedInstanceState.getBoolean("bTrendsFirstRun", false);

			// Only ranges that are still null are filled; if this instance already holds a range,
			// the saved value is ignored.
			if (typeChartRange[0] == null) {
				typeChartRange[0] = Calendar.getInstance(Locale.getDefault());
				// Keys pair with onSaveInstanceState: the type range uses the keys with Volume in
				// their name and the volume range the keys with Type, so changing one side alone
				// breaks the round trip.
				typeChartRange[0].setTimeInMillis(savedInstanceState.getLong
						("sMonthOverMonthVolumeByDayScatterSeries1"));
			}

			if (typeChartRange[1] == null) {
				typeChartRange[1] = Calendar.getInstance(Locale.getDefault());
				typeChartRange[1].setTimeInMillis(savedInstanceState.getLong
						("sMonthOverMonthVolumeByDayScatterSeries2"));
			}

			if (volumeChartRange[0] == null) {
				volumeChartRange[0] = Calendar.getInstance(Locale.getDefault());
				volumeChartRange[0].setTimeInMillis(savedInstanceState.getLong
						("sMonthOverMonthTypeByDayScatterSeries1"));
			}

			if (volumeChartRange[1] == null) {
				volumeChartRange[1] = Calendar.getInstance(Locale.getDefault());
				volumeChartRange[1].setTimeInMillis(savedInstanceState.getLong
						("sMonthOverMonthTypeByDayScatterSeries2"));
			}

			// Missing keys give 0, which moves each scatter chart to its first month.
			typeXLocation = savedInstanceState.getInt("scatterMonthOverMonthByTypeXLocation");
			volumeXLocation = savedInstanceState.getInt("scatterMonthOverMonthByVolumeXLocation");

			// A saved scroll of 0 is never applied, because hideProgressBar only scrolls for
			// values above 0.
			viewY = savedInstanceState.getInt("sViewY");

			// Clearing the flag lets hideProgressBar apply the restored scroll offset after the
			// reload.
			justClicked = false;
		} else {
			AppLog.info(logTag, "NEW onCreateView");
		}


		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		AppLog.info(logTag, "running onDetach()");
		// After this, the listeners and loadAllCharts talk only to the no-op stub.
		callback = NO_OP_CALLBACK;

	}

	@Override
	public void onResume() {

		super.onResume();
		AppLog.info(logTag, "running onResume()");
		// Month labels are requested before the charts; every resume reloads all seven charts
		// behind the progress bar.
		callback.loadMonthLabels();
		loadAllCharts(callback.isEasterEggDisplayed());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		AppLog.info(logTag, "running onSaveInstanceState()");

		// Nothing is saved until both ranges exist, which needs the scatter slots to have been
		// populated or restored; until then, a restore gets the default values.
		if (outState != null && typeChartRange != null && typeChartRange[0] != null
				&& typeChartRange[1] != null && volumeChartRange != null
				&& volumeChartRange[0] != null && volumeChartRange[1] != null
				&& scrollRoot != null) {

			// save the scatter chart month ranges, their scroll locations and the scroll view position

			firstRun = false;

			// firstRun is cleared on this instance just above and saved as false, so neither this
			// instance nor a restored one plays the entry animations again.
			outState.putBoolean("bTrendsFirstRun", firstRun);

			outState.putLong("sMonthOverMonthVolumeByDayScatterSeries1",
					typeChartRange[0].getTimeInMillis());
			outState.putLong("sMonthOverMonthVolumeByDayScatterSeries2",
					typeChartRange[1].getTimeInMillis());

			outState.putLong("sMonthOverMonthTypeByDayScatterSeries1",
					volumeChartRange[0].getTimeInMillis());
			outState.putLong("sMonthOverMonthTypeByDayScatterSeries2",
					volumeChartRange[1].getTimeInMillis());

			outState.putInt("scatterMonthOverMonthByTypeXLocation", typeXLocation);
			outState.putInt("scatterMonthOverMonthByVolumeXLocation", volumeXLocation);

			// The current scroll position is stored so that hideProgressBar can return to it after
			// the reload.
			outState.putInt("sViewY", scrollRoot.getScrollY());
		}
	}

	@Override
	public void onStart() {

		// Only logs; chart loading starts in onResume instead.
		super.onStart();
		AppLog.info(logTag, "running onStart()");

	}

}
