/*
 * Robolectric tests of the trends page, each starting from an empty database. A test may insert a
 * fixed two-month log straight into the database before the page opens. The page is opened by
 * firing its drawer menu item, and the test then waits until the chart container is visible. The
 * tests check the chart placeholders, the counted slices, bars and stacks, and the scatter month
 * titles and their arrows. They also check a reload on pause and resume, and the colour switch on
 * the volume-down key.
 */
package com.braterio.pooplog2;

import static com.braterio.pooplog2.AppTestSupport.prefs;
import static com.braterio.pooplog2.AppTestSupport.settleUntil;
import static com.braterio.pooplog2.AppTestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

	/**
	 * These are the placeholder views of all seven charts: an empty log leaves each of them
	 * VISIBLE, and a non-empty log sets each to GONE.
	 */
	private static final int[] BLANK_TEXTS = { R.id.chart_pie_totals_by_type_blank_text,
			R.id.chart_bar_totals_by_type_blank_text, R.id.chart_scatter_month_over_month_by_type_blank_text,
			R.id.chart_pie_totals_by_volume_blank_text, R.id.chart_bar_totals_by_volume_blank_text,
			R.id.chart_scatter_month_over_month_by_volume_blank_text,
			R.id.chart_horizontal_bar_totals_by_time_of_day_blank_text };

	@Before
	public void setUp() throws Exception {
		// Month titles such as "Apr 2026" and the legend text depend on the default locale, so it
		// is fixed to US before any view is built.
		Locale.setDefault(Locale.US);
		// the database helper is a process-wide singleton: give each test its own (empty) database
		AppTestSupport.freshInstall();
	}

	/** Two months of entries: {year, month (1-12), day, hour, type, volume}. */
	private static final int[][] LOG = { { 2026, 3, 5, 9, 4, 3 }, { 2026, 3, 5, 20, 4, 2 },
			{ 2026, 3, 17, 14, 2, 5 }, { 2026, 4, 2, 8, 6, 3 }, { 2026, 4, 10, 22, 7, 1 } };

	/**
	 * Inserts each LOG row directly through the database singleton as a Gson-serialised entry, so
	 * no UI path runs. The row's instant is passed as the entry's time and as both further
	 * timestamps of insertEntry.
	 */
	private static void addLog() {
		PoopLogDatabase db = PoopLogDatabase.getInstance(AppTestSupport.context());
		for (int[] row : LOG) {
			Calendar when = Calendar.getInstance();
			// Calendar months are zero-based, so the row month 3 becomes index 2, which is March.
			// Seconds are set to zero, but milliseconds keep the current clock value.
			when.set(row[0], row[1] - 1, row[2], row[3], 0, 0);
			PoopLogEntry entry = new PoopLogEntry();
			entry.setWhen(when.getTimeInMillis());
			entry.setType(row[4]);
			entry.setVolume(row[5]);
			db.insertEntry(new Gson().toJson(entry), when.getTimeInMillis(), when.getTimeInMillis());
		}
	}

	private static activity_main openTrends() {
		return openTrends(startMain());
	}

	/**
	 * The controller is passed in so that a test can later pause and resume the same activity. The
	 * menu action is fired directly, without opening the drawer.
	 */
	private static activity_main openTrends(ActivityController<activity_main> controller) {
		activity_main main = controller.get();
		NavigationView drawer = (NavigationView) main.findViewById(R.id.drawer);
		drawer.getMenu().performIdentifierAction(R.id.nav_trends, 0);
		// settleUntil keeps running pending work until the container is visible; the empty-log
		// test shows the progress view is then INVISIBLE.
		settleUntil(() -> main.findViewById(R.id.page_charts_container_trends).getVisibility() == View.VISIBLE);
		return main;
	}

	private static String text(activity_main main, int id) {
		// trim() drops surrounding whitespace, so the title comparisons see only the text.
		return ((TextView) main.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void emptyLogShowsEveryChartWithItsPlaceholder() {
		activity_main main = openTrends();

		assertEquals(View.VISIBLE, main.findViewById(R.id.page_charts_container_trends).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.async_progress).getVisibility());
		for (int id : BLANK_TEXTS) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		PieChart pie = (PieChart) main.findViewById(R.id.chart_pie_totals_by_type_chart);
		// Even with no entries, the type pie keeps eight x values, one per type index 0 to 7,
		// matching the eight slices checked in the next test.
		assertEquals(8, pie.getData().getXVals().size());
	}

	@Test
	public void chartsCountTheEntriesOfTheLog() {
		addLog();
		activity_main main = openTrends();

		for (int id : BLANK_TEXTS) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
		// type pie: types 2, 4, 4, 6, 7
		PieChart pie = (PieChart) main.findViewById(R.id.chart_pie_totals_by_type_chart);
		List<Float> slices = new ArrayList<>();
		for (Entry e : pie.getData().getDataSets().get(0).getYVals()) {
			slices.add(e.getVal());
		}
		// Slice i counts the entries of type i. The LOG types 4, 4, 2, 6, 7 give 2 at index 4 and
		// 1 at indices 2, 6 and 7.
		assertEquals("[0.0, 0.0, 1.0, 0.0, 2.0, 0.0, 1.0, 1.0]", slices.toString());
		// The legend label carries the slice's count in brackets, so "Type 4 (2)" is the label of
		// index 4.
		assertEquals("Type 4 (2)", pie.getLegend().getLabels()[4]);
		// volume bar stacked by type: type 4 has volumes 3 and 2, type 7 volume 1
		BarChart bar = (BarChart) main.findViewById(R.id.chart_bar_totals_by_volume_chart);
		List<BarEntry> bars = bar.getData().getDataSets().get(0).getYVals();
		// The bar index is the type minus one and the stack slot is the volume minus one. Type 4
		// has volumes 3 and 2, which fill slots 2 and 1 of bar 3. Type 7 with volume 1 fills slot
		// 0 of bar 6.
		assertArrayEquals(new float[] { 0, 1, 1, 0, 0 }, bars.get(3).getVals(), 0f);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0 }, bars.get(6).getVals(), 0f);
		// time of day: night 20h and 22h, afternoon 14h, morning 9h and 8h
		BarChart hours = (BarChart) main.findViewById(R.id.chart_horizontal_bar_totals_by_time_of_day_chart);
		assertEquals(2f, hours.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0f);
		// scatter: the two newest months, with their entry counts
		assertEquals("Apr 2026 (2)", text(main, R.id.chart_scatter_month_over_month_by_type_series_1_title));
		assertEquals("Mar 2026 (3)", text(main, R.id.chart_scatter_month_over_month_by_type_series_2_title));

	}

	@Test
	public void aReloadOnResumeHidesThePlaceholdersOfChartsThatNowHaveData() {
		ActivityController<activity_main> controller = startMain();
		activity_main main = openTrends(controller);
		// The log is added only after the page has loaded empty. Only the reload that pause and
		// resume trigger can therefore hide the placeholders.
		addLog();
		controller.pause().resume();
		settleUntil(() -> main.findViewById(R.id.page_charts_container_trends).getVisibility() == View.VISIBLE);

		for (int id : BLANK_TEXTS) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void arrowsStepTheComparedMonths() {
		addLog();
		activity_main main = openTrends();

		// Stepping series 1 left moves it from April back to March. settleUntil waits for the
		// title to change before the full text is compared.
		main.findViewById(R.id.chart_scatter_month_over_month_by_type_series_1_left).performClick();
		settleUntil(() -> text(main, R.id.chart_scatter_month_over_month_by_type_series_1_title).startsWith("Mar"));
		assertEquals("Mar 2026 (3)", text(main, R.id.chart_scatter_month_over_month_by_type_series_1_title));

		// The volume chart has its own arrows. Stepping its series 2 right moves it from March to
		// April, and series 1 still shows April afterwards, so both series may show the same
		// month.
		main.findViewById(R.id.chart_scatter_month_over_month_by_volume_series_2_right).performClick();
		settleUntil(() -> text(main, R.id.chart_scatter_month_over_month_by_volume_series_2_title).startsWith("Apr"));
		assertEquals("Apr 2026 (2)", text(main, R.id.chart_scatter_month_over_month_by_volume_series_2_title));
		assertEquals("Apr 2026 (2)", text(main, R.id.chart_scatter_month_over_month_by_volume_series_1_title));
	}

	@Test
	public void volumeDownFlipsToTheAlternateColours() {
		addLog();
		activity_main main = openTrends();
		PieChart pie = (PieChart) main.findViewById(R.id.chart_pie_totals_by_type_chart);
		// The default passed here is true, so this assertion passes only when the key is stored as
		// false.
		assertFalse(prefs().getBoolean("bDisplayingEasterEgg", true));
		assertEquals(ChartColors.brownGradientAscending[0], pie.getData().getDataSets().get(0).getColor(0));

		// Only a key-down event is sent. The flip is then observed through the first slice's
		// colour and through the preference.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		settleUntil(() -> pie.getData().getDataSets().get(0).getColor(0) == ChartColors.materialColors[0]);

		// With false as the default, this passes only if the key press stored true.
		assertTrue(prefs().getBoolean("bDisplayingEasterEgg", false));
		assertEquals(ChartColors.materialColors[0], pie.getData().getDataSets().get(0).getColor(0));
	}
}
