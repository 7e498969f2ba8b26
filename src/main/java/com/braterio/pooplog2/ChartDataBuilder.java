/*
 * Turns a list of PoopLogEntry records, or random numbers in test mode, into MPAndroidChart data
 * objects: stacked bars crossing type with volume, pies of type or volume counts, month-over-month
 * scatters of type or volume per day, and a time-of-day bar chart. Each real builder counts
 * entries into fixed-size arrays indexed by type (0 to 7) or volume (0 to 5), wraps the counts in
 * library entries whose x indices match a label list, and returns null when given a null list or
 * too few entries. buildMockChartData maps an index 0 to 6 onto random generators that copy each
 * real chart's layout. The only instance state is alternateColors, fixed at construction, which
 * picks the palette for the real charts; the mock charts always use materialColors.
 */
package com.braterio.pooplog2;

import android.graphics.Color;
import android.text.TextUtils;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ChartDataBuilder {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private String tag = "TrendComputations";
    /**
     * Palette switch for the real chart builders: true takes the first colors of
     * ChartColors.materialColors, false the brown gradient arrays. The mock generators do not read
     * it.
     */
    private boolean alternateColors = false;

    /**
     * Leaves alternateColors false, so the real charts use the brown gradient palettes.
     */
    public ChartDataBuilder() {
        this.alternateColors = false;
    }

    /**
     * true selects ChartColors.materialColors; false selects the brown gradients.
     */
    public ChartDataBuilder(boolean alternate) {
        this.alternateColors = alternate;
    }

    /*******************************************************************
     * Data Generation for test mode
     *******************************************************************/

    private ChartData<?> generateMockStackedBarType() {
        // Random test data shaped like buildTypeBarChart: one stacked bar per volume level, each
        // split into seven type segments. Array n holds the counts for volume n, and position t-1
        // in it holds type t.
        AppLog.debug(tag, "running generateMockDataStackedBarTypebyVolume()");

        // 5 volume levels, 7 types each
        float[] poopTypeEntries1 = new float[7];
        float[] poopTypeEntries2 = new float[7];
        float[] poopTypeEntries3 = new float[7];
        float[] poopTypeEntries4 = new float[7];
        float[] poopTypeEntries5 = new float[7];

        Arrays.fill(poopTypeEntries1, 0.0f);
        Arrays.fill(poopTypeEntries2, 0.0f);
        Arrays.fill(poopTypeEntries3, 0.0f);
        Arrays.fill(poopTypeEntries4, 0.0f);
        Arrays.fill(poopTypeEntries5, 0.0f);

        Random random = new Random();
        int dataSize = 0;
        int count = 0;
        int pt = 0;
        int vl = 0;

        // 66 + nextInt(135) gives 66 to 200 fake events. Each draws type 1 to 7 and volume 1 to 5
        // uniformly, so no event is unknown. Example: pt 4 and vl 2 add one to
        // poopTypeEntries2[3], the '4' segment of the 'Sm' bar.
        dataSize = 66 + random.nextInt(135);
        for (count = 0; count < dataSize; count++) {
            pt = 1 + random.nextInt(7);
            vl = 1 + random.nextInt(5);

            switch(vl) {
                case 1:
                    poopTypeEntries1[pt-1] += 1.0f;
                    break;
                case 2:
                    poopTypeEntries2[pt-1] += 1.0f;
                    break;
                case 3:
                    poopTypeEntries3[pt-1] += 1.0f;
                    break;
                case 4:
                    poopTypeEntries4[pt-1] += 1.0f;
                    break;
                case 5:
                    poopTypeEntries5[pt-1] += 1.0f;
                    break;
            }
        }

        // Poop Volume levels
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("Tiny");
        xVals.add("Sm");
        xVals.add("Med");
        xVals.add("Lrg");
        xVals.add("XL");

        // Passing a whole float array makes each BarEntry a stacked bar; the second argument is
        // its x index and must match the position of its label in xVals.
        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(poopTypeEntries1, 0));
        yVals.add(new BarEntry(poopTypeEntries2, 1));
        yVals.add(new BarEntry(poopTypeEntries3, 2));
        yVals.add(new BarEntry(poopTypeEntries4, 3));
        yVals.add(new BarEntry(poopTypeEntries5, 4));

        BarDataSet s1 = new BarDataSet(yVals, "Poop Type");
        // The seven stack labels line up with the seven positions of each array, so '1' names
        // index 0, which holds type 1.
        s1.setStackLabels(new String[] {"1", "2", "3", "4", "5", "6", "7"});
        s1.setValueFormatter(new PoopCountFormatter(false));

        s1.setBarSpacePercent(10.f);
        // One color per stack segment, so materialColors must hold at least seven entries.
        int [] barColors = copyColors(ChartColors.materialColors, 7);

        s1.setColors(barColors);

        ArrayList<BarDataSet> dataSet = new ArrayList<>();
        dataSet.add(s1);

        BarData data = new BarData(xVals, dataSet);
        data.setDrawValues(false);
        data.setValueFormatter(new PoopCountFormatter(false));

        return data;
    }

    /**
     * Returns a new array holding the first size colors of listToCopy in order, so the palette
     * array itself is never handed to the chart library. listToCopy must have at least size
     * elements or the loop throws ArrayIndexOutOfBoundsException; size 0 gives an empty array.
     * Example: size 3 copies indices 0, 1 and 2.
     */
    private static int[] copyColors(int[] listToCopy, int size) {
        int[] copy = new int[size];
        for (int i=0 ; i<size ; ++i) {
            copy[i] = listToCopy[i];
        }
        return copy;
    }

    /**
     * Random test data shaped like buildVolumeBarChart, the transpose of
     * generateMockStackedBarType: one stacked bar per type 1 to 7 with five volume segments each.
     * Array n holds type n and position v-1 holds volume v, so pt 6 with vl 5 adds one to
     * poopVolumeEntries6[4].
     */
    private ChartData<?> generateMockStackedBarVolume() {

        // 7 types, 5 volume levels each
        float[] poopVolumeEntries1 = new float[5];
        float[] poopVolumeEntries2 = new float[5];
        float[] poopVolumeEntries3 = new float[5];
        float[] poopVolumeEntries4 = new float[5];
        float[] poopVolumeEntries5 = new float[5];
        float[] poopVolumeEntries6 = new float[5];
        float[] poopVolumeEntries7 = new float[5];

        Arrays.fill(poopVolumeEntries1, 0.0f);
        Arrays.fill(poopVolumeEntries2, 0.0f);
        Arrays.fill(poopVolumeEntries3, 0.0f);
        Arrays.fill(poopVolumeEntries4, 0.0f);
        Arrays.fill(poopVolumeEntries5, 0.0f);
        Arrays.fill(poopVolumeEntries6, 0.0f);
        Arrays.fill(poopVolumeEntries7, 0.0f);

        Random random = new Random();
        int dataSize = 0;
        int count = 0;
        int pt = 0;
        int vl = 0;

        // Same 66 to 200 event count and uniform draws as the type-by-volume mock; here the switch
        // picks the array by type rather than by volume.
        dataSize = 66 + random.nextInt(135);
        for (count = 0; count < dataSize; count++) {
            pt = 1 + random.nextInt(7);
            vl = 1 + random.nextInt(5);

            switch(pt) {
                case 1:
                    poopVolumeEntries1[vl-1] += 1.0f;
                    break;
                case 2:
                    poopVolumeEntries2[vl-1] += 1.0f;
                    break;
                case 3:
                    poopVolumeEntries3[vl-1] += 1.0f;
                    break;
                case 4:
                    poopVolumeEntries4[vl-1] += 1.0f;
                    break;
                case 5:
                    poopVolumeEntries5[vl-1] += 1.0f;
                    break;
                case 6:
                    poopVolumeEntries6[vl-1] += 1.0f;
                    break;
                case 7:
                    poopVolumeEntries7[vl-1] += 1.0f;
                    break;
            }
        }

        // Poop Type levels
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("1");
        xVals.add("2");
        xVals.add("3");
        xVals.add("4");
        xVals.add("5");
        xVals.add("6");
        xVals.add("7");

        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(poopVolumeEntries1, 0));
        yVals.add(new BarEntry(poopVolumeEntries2, 1));
        yVals.add(new BarEntry(poopVolumeEntries3, 2));
        yVals.add(new BarEntry(poopVolumeEntries4, 3));
        yVals.add(new BarEntry(poopVolumeEntries5, 4));
        yVals.add(new BarEntry(poopVolumeEntries6, 5));
        yVals.add(new BarEntry(poopVolumeEntries7, 6));

        BarDataSet s1 = new BarDataSet(yVals, "Volume");
        s1.setStackLabels(new String[] {"Tiny", "Sm", "Med", "Lrg", "XL"});
        s1.setValueFormatter(new PoopCountFormatter(false));

        s1.setBarSpacePercent(20.f);
        int [] barColors = copyColors(ChartColors.materialColors, 5);

        s1.setColors(barColors);

        ArrayList<BarDataSet> dataSet = new ArrayList<>();
        dataSet.add(s1);

        BarData data = new BarData(xVals, dataSet);
        data.setDrawValues(false);
        data.setValueFormatter(new PoopCountFormatter(false));

        return data;
    }

    /**
     * Random test data shaped like buildTypePieChart: eight slots, slot 0 for unknown type and
     * slots 1 to 7 for the types, each labelled with its own count.
     */
    private ChartData<?> generateMockPieType() {
        AppLog.debug(tag, "running generateMockDataPieType()");

        Random random = new Random();

        int vArray[] = new int[8];
        int tSize = 0;
        int poopType;

        // 66 + nextInt(12) gives 66 to 77 events, and nextInt(8) spreads them uniformly over all
        // eight slots, the unknown slot 0 included.
        tSize = 66 + random.nextInt(12);
        Arrays.fill(vArray, 0);

        // Poop Type levels
        for (int i = 0; i < tSize; i++) {
            poopType = random.nextInt(8);
            vArray[poopType]++;            // poop type
        }

        ArrayList<String> xVals = new ArrayList<String>();
        // Label i and the entry with x index i built below both read vArray[i], so their order
        // must stay the same; a label reads like 'Type 3 (9)'.
        xVals.add("Unknown" + " (" + vArray[0] + ")");
        xVals.add("Type 1" + " (" + vArray[1] + ")");
        xVals.add("Type 2" + " (" + vArray[2] + ")");
        xVals.add("Type 3" + " (" + vArray[3] + ")");
        xVals.add("Type 4" + " (" + vArray[4] + ")");
        xVals.add("Type 5" + " (" + vArray[5] + ")");
        xVals.add("Type 6" + " (" + vArray[6] + ")");
        xVals.add("Type 7" + " (" + vArray[7] + ")");

        // Type level dataset
        ArrayList<Entry> yVals = new ArrayList<>();
        // One entry per slot, so a slot with no events still gets an entry and a label.
        for (int i=0; i < vArray.length; i++) {
            yVals.add(new Entry(vArray[i], i));
        }

        PieDataSet s1 = new PieDataSet(yVals, "");
        s1.setSliceSpace(0f);
        int [] barColors = copyColors(ChartColors.materialColors, 8);
        s1.setColors(barColors);

        PieData data = new PieData(xVals, s1);
        data.setValueFormatter(new PercentFormatter(true));

        data.setValueTextColor(Color.WHITE);

        return data;
    }

    /**
     * Random test data shaped like buildVolumePieChart: six slots, 0 for unknown volume and 1 to 5
     * for Tiny through Extra Large, filled by 66 to 77 uniform draws.
     */
    private ChartData<?> generateMockPieVolume() {
        AppLog.debug(tag, "running generateMockDataPieVolume()");

        Random random = new Random();

        int vArray[] = new int[6];
        int tSize = 0;
        int poopType;

        tSize = 66 + random.nextInt(12);
        Arrays.fill(vArray, 0);

        // Poop Volume levels
        for (int i = 0; i < tSize; i++) {
            // Despite its name, poopType holds a volume slot from 0 to 5 here.
            poopType = random.nextInt(6);
            vArray[poopType]++;            // poop volume
        }

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("Unknown Volume" + " (" + vArray[0] + ")");
        xVals.add("Tiny" + " (" + vArray[1] + ")");
        xVals.add("Small" + " (" + vArray[2] + ")");
        xVals.add("Medium" + " (" + vArray[3] + ")");
        xVals.add("Large" + " (" + vArray[4] + ")");
        xVals.add("Extra Large" + " (" + vArray[5] + ")");

        // Volume level dataset
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i=0; i < vArray.length; i++) {
            yVals.add(new Entry(vArray[i], i));
        }

        PieDataSet s1 = new PieDataSet(yVals, "");
        s1.setSliceSpace(0f);
        int [] barColors = copyColors(ChartColors.materialColors, 6);
        s1.setColors(barColors);

        PieData data = new PieData(xVals, s1);
        data.setValueFormatter(new PercentFormatter(true));

        data.setValueTextColor(Color.WHITE);

        return data;
    }

    /**
     * Random test data shaped like buildMonthOverMonthTypeScatter, with legends for last month and
     * the month before. Each of the two series gets one random type 0 to 7 for every day 1 to 28,
     * so each always holds 28 points, each at an x index equal to its day number.
     */
    private ScatterData generateMockScatterType() {
        AppLog.debug(tag, "running generateMockDataScatterType()");

        Calendar cal = Calendar.getInstance();
        // The same Calendar is moved back twice, so dateStart1 is one month before now and
        // dateStart2 two months before; the legend labels are these two dates in 'MMM yyyy' form.
        cal.add(Calendar.MONTH, -1);
        Date dateStart1 = cal.getTime();

        cal.add(Calendar.MONTH, -1);
        Date dateStart2 = cal.getTime();

        SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.getDefault()); // for month year
        String monthLabel1 = df.format(dateStart1);
        String monthLabel2 = df.format(dateStart2);

        Calendar calendar1 = Calendar.getInstance(Locale.getDefault());
        calendar1.setTime(dateStart1);

        Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
        calendar2.setTime(dateStart2);

        ArrayList<Entry> yValsD1 = new ArrayList<>();
        ArrayList<Entry> yValsD2 = new ArrayList<>();
        ArrayList<Entry> yBoundaries = new ArrayList<>();

        int dayOfMonth = 0;

        Random random = new Random();
        ArrayList<String> xVals = new ArrayList<>();

        // Builds 31 day labels, index 0 for the 1st through index 30 for the 31st, with the ending
        // taken from AppUtils.ordinalSuffix, while data points stop at day 28.
        for (dayOfMonth = 1; dayOfMonth < 32; dayOfMonth++) {
            xVals.add(Integer.toString(dayOfMonth) + AppUtils.ordinalSuffix(dayOfMonth));

            if (dayOfMonth < 29)
                yValsD1.add(new Entry(random.nextInt(8), dayOfMonth));

            if (dayOfMonth < 29)
                yValsD2.add(new Entry(random.nextInt(8), dayOfMonth));
        }

        AppLog.verbose(tag, "Mock Type series 1: size: " + yValsD1.size() + " - ");
        AppLog.verbose(tag, "Mock Type series 2: size: " + yValsD2.size() + " - ");

        ScatterDataSet set1;
        ScatterDataSet set2;

        // an empty series gets one invisible placeholder point
        if (yValsD1.size() == 0) {
            // The placeholder sits at value 0, x index 0, drawn with color 0 (fully transparent)
            // at size 1, so the data set is never empty; its legend still shows the month with '
            // (0)'.
            yValsD1.add(new Entry(0, 0));
            set1 = new ScatterDataSet(yValsD1, monthLabel1 + " (0)");
            set1.setColor(0);
            set1.setScatterShapeSize(1.0f);
        }
        else {
            // The legend shows the month followed by the point count, e.g. ' (28)' here;
            // materialColors needs at least eleven entries for index 10.
            set1 = new ScatterDataSet(yValsD1, monthLabel1 + " (" + yValsD1.size() + ")");
            set1.setColor(ChartColors.materialColors[10]);
            set1.setScatterShapeSize(12f);
        }
        if (yValsD2.size() == 0) {
            yValsD2.add(new Entry(0, 0));
            set2 = new ScatterDataSet(yValsD2, monthLabel2 + " (0)");
            set2.setColor(0);
            set2.setScatterShapeSize(1.0f);
        }
        else {
            set2 = new ScatterDataSet(yValsD2, monthLabel2 + " (" + yValsD2.size() + ")");
            set2.setColor(ChartColors.materialColors[5]);
            set2.setScatterShapeSize(10f);
        }

        // shape of the data marker
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        // invisible boundary points
        yBoundaries.add(new Entry(0, 1));
        // One transparent point for each value 0 to 7, at x indices 1 and 31, so the data's value
        // range spans the whole type scale and the x range spans the month even when the real
        // points are few or bunched together.
        yBoundaries.add(new Entry(1, 31));
        yBoundaries.add(new Entry(2, 31));
        yBoundaries.add(new Entry(3, 31));
        yBoundaries.add(new Entry(4, 31));
        yBoundaries.add(new Entry(5, 31));
        yBoundaries.add(new Entry(6, 31));
        yBoundaries.add(new Entry(7, 31));

        ScatterDataSet setBoundaries = new ScatterDataSet(yBoundaries, "");
        setBoundaries.setColor(0);
        setBoundaries.setScatterShapeSize(1.f);
        setBoundaries.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        // Legend order follows this list: the newer month first, the older month second, then the
        // unlabelled boundary set.
        ArrayList<ScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets
        dataSets.add(set2);
        dataSets.add(setBoundaries);

        // create a data object with the data sets
        ScatterData data = new ScatterData(xVals, dataSets);
        data.setDrawValues(false);
        data.setValueFormatter(new PoopTypeFormatter());

        return data;
    }

    /**
     * Same layout as generateMockScatterType but for volume: random values 0 to 5 on days 1 to 28,
     * boundary points covering 0 to 5, and SizeFormatter on the data.
     */
    private ScatterData generateMockScatterVolume() {
        AppLog.debug(tag, "running generateMockDataScatterVolume()");

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        Date dateStart1 = cal.getTime();

        cal.add(Calendar.MONTH, -1);
        Date dateStart2 = cal.getTime();

        SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.getDefault()); // for month year
        String monthLabel1 = df.format(dateStart1);
        String monthLabel2 = df.format(dateStart2);

        Calendar calendar1 = Calendar.getInstance(Locale.getDefault());
        calendar1.setTime(dateStart1);

        Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
        calendar2.setTime(dateStart2);

        ArrayList<Entry> yValsD1 = new ArrayList<>();
        ArrayList<Entry> yValsD2 = new ArrayList<>();
        ArrayList<Entry> yBoundaries = new ArrayList<>();

        int dayOfMonth = 0;

        Random random = new Random();
        ArrayList<String> xVals = new ArrayList<>();

        for (dayOfMonth = 1; dayOfMonth < 32; dayOfMonth++) {
            xVals.add(Integer.toString(dayOfMonth) + AppUtils.ordinalSuffix(dayOfMonth));

            if (dayOfMonth < 29)
                yValsD1.add(new Entry(random.nextInt(6), dayOfMonth));

            if (dayOfMonth < 29)
                yValsD2.add(new Entry(random.nextInt(6), dayOfMonth));
        }

        AppLog.verbose(tag, "Mock Volume series 1: size: " + yValsD1.size() + " - ");
        AppLog.verbose(tag, "Mock Volume series 2: size: " + yValsD2.size() + " - ");


        ScatterDataSet set1;
        ScatterDataSet set2;

        // an empty series gets one invisible placeholder point
        if (yValsD1.size() == 0) {
            yValsD1.add(new Entry(0, 0));
            set1 = new ScatterDataSet(yValsD1, monthLabel1 + " (0)");
            set1.setColor(0);
            set1.setScatterShapeSize(1.0f);
        }
        else {
            set1 = new ScatterDataSet(yValsD1, monthLabel1 + " (" + yValsD1.size() + ")");
            set1.setColor(ChartColors.materialColors[10]);
            set1.setScatterShapeSize(12f);
        }

        if (yValsD2.size() == 0) {
            yValsD2.add(new Entry(0, 0));
            set2 = new ScatterDataSet(yValsD2, monthLabel2 + " (0)");
            set2.setColor(0);
            set2.setScatterShapeSize(1.0f);
        }
        else {
            set2 = new ScatterDataSet(yValsD2, monthLabel2 + " (" + yValsD2.size() + ")");
            set2.setColor(ChartColors.materialColors[5]);
            set2.setScatterShapeSize(10f);
        }

        // shape of the data marker
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        // invisible boundary points
        yBoundaries.add(new Entry(0, 1));
        // Transparent points for volumes 1 to 5 at index 31, plus 0 at index 1, pin the value
        // range to the six volume levels.
        yBoundaries.add(new Entry(1, 31));
        yBoundaries.add(new Entry(2, 31));
        yBoundaries.add(new Entry(3, 31));
        yBoundaries.add(new Entry(4, 31));
        yBoundaries.add(new Entry(5, 31));

        ScatterDataSet setBoundaries = new ScatterDataSet(yBoundaries, "");
        setBoundaries.setColor(0);
        setBoundaries.setScatterShapeSize(1.f);
        setBoundaries.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        ArrayList<ScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(setBoundaries);

        // create a data object with the data sets
        ScatterData data = new ScatterData(xVals, dataSets);
        data.setDrawValues(false);
        data.setValueFormatter(new SizeFormatter());

        return data;
    }

    /**
     * Three random bar heights for test mode, from nextInt's exclusive bounds: morning 0 to 66,
     * afternoon 0 to 97, night 0 to 44.
     */
    private ChartData<?> generateMockTimeOfDayBar() {

        Random random = new Random();
        float morningCount = random.nextInt(67);
        float afternoonCount = random.nextInt(98);
        float nightCount = random.nextInt(45);

        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("Night-time");
        xVals.add("Afternoon");
        xVals.add("Morning");

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // Bar order must match xVals: night-time, afternoon, morning.
        yVals1.add(new BarEntry(nightCount, 0));
        yVals1.add(new BarEntry(afternoonCount, 1));
        yVals1.add(new BarEntry(morningCount, 2));

        BarDataSet s1 = new BarDataSet(yVals1, "");
        s1.setValueFormatter(new PoopCountFormatter(false));

        s1.setBarSpacePercent(16f);
        int [] barColors = copyColors(ChartColors.materialColors, 3);

        s1.setColors(barColors);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(s1);

        BarData data = new BarData(xVals, dataSets);
        // Unlike the stacked charts, the three bar totals are drawn as values.
        data.setDrawValues(true);
        data.setValueFormatter(new PoopCountFormatter(false));

        return data;
    }

    /**
     * Maps a chart index to a mock generator: 0 to 2 are the type pie, stacked bar and scatter, 3
     * to 5 the volume versions in the same order, and 6 the time-of-day bar. Any other index
     * returns null.
     */
    public ChartData<?> buildMockChartData(int indx) {

        ChartData<?> data = null;

        switch (indx) {
            case 0:
                data = generateMockPieType();
                break;
            case 1:
                data = generateMockStackedBarType();
                break;
            case 2:
                data = generateMockScatterType();
                break;

            case 3:
                data = generateMockPieVolume();
                break;
            case 4:
                data = generateMockStackedBarVolume();
                break;
            case 5:
                data = generateMockScatterVolume();
                break;

            case 6:
                data = generateMockTimeOfDayBar();
                break;
        }

        return data;
    }

    /*******************************************************************
     * Charting
     *******************************************************************/

    // for bar chart showing # of 1, 2, 3, etc. type poop events by volume
    public ChartData<?> buildTypeBarChart(ArrayList<PoopLogEntry> allEntries) {

        // Counts entries into a 5 by 7 grid: the array picks the volume (1 to 5, one bar each) and
        // the position in it picks the type (1 to 7, one stack segment each).
        BarData data = null;

        // 5 volume levels, 7 types each
        float[] poopTypeEntries1 = new float[7];
        float[] poopTypeEntries2 = new float[7];
        float[] poopTypeEntries3 = new float[7];
        float[] poopTypeEntries4 = new float[7];
        float[] poopTypeEntries5 = new float[7];

        Arrays.fill(poopTypeEntries1, 0.0f);
        Arrays.fill(poopTypeEntries2, 0.0f);
        Arrays.fill(poopTypeEntries3, 0.0f);
        Arrays.fill(poopTypeEntries4, 0.0f);
        Arrays.fill(poopTypeEntries5, 0.0f);

        // A null list or fewer than three entries returns null, so no chart data is built; the
        // zeroed arrays above are then discarded.
        if (allEntries == null || allEntries.size() < 3)
            return null;

        for (PoopLogEntry entry : allEntries) {
            // An entry whose volume is 0 or outside 1 to 5 matches no case and is not counted, and
            // the guard skips type 0; a type above 7 would index past the seven-slot array and
            // throw ArrayIndexOutOfBoundsException. Example: volume 3 and type 4 add one to
            // poopTypeEntries3[3], the '4' segment of the 'Med' bar.
            switch (entry.getVolume()) {
                case 1:
                    if (entry.getType() > 0)
                        poopTypeEntries1[entry.getType()-1] += 1.0f;
                    break;
                case 2:
                    if (entry.getType() > 0)
                        poopTypeEntries2[entry.getType()-1] += 1.0f;
                    break;
                case 3:
                    if (entry.getType() > 0)
                        poopTypeEntries3[entry.getType()-1] += 1.0f;
                    break;
                case 4:
                    if (entry.getType() > 0)
                        poopTypeEntries4[entry.getType()-1] += 1.0f;
                    break;
                case 5:
                    if (entry.getType() > 0)
                        poopTypeEntries5[entry.getType()-1] += 1.0f;
                    break;
            }
        }

        // Poop Volume levels
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("Tiny");
        xVals.add("Sm");
        xVals.add("Med");
        xVals.add("Lrg");
        xVals.add("XL");

        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(poopTypeEntries1, 0));
        yVals.add(new BarEntry(poopTypeEntries2, 1));
        yVals.add(new BarEntry(poopTypeEntries3, 2));
        yVals.add(new BarEntry(poopTypeEntries4, 3));
        yVals.add(new BarEntry(poopTypeEntries5, 4));

        BarDataSet s1 = new BarDataSet(yVals, "Poop Type");
        s1.setStackLabels(new String[] {"1", "2", "3", "4", "5", "6", "7"});
        s1.setValueFormatter(new PoopCountFormatter(false));

        s1.setBarSpacePercent(10.f);

        // set bar colors
        int [] barColors;
        // Segment i takes color i, so whichever palette is chosen must hold at least seven colors.
        if (alternateColors)
            barColors = copyColors(ChartColors.materialColors, 7);
        else
            barColors = copyColors(ChartColors.brownGradientAscending, 7);

        s1.setColors(barColors);

        ArrayList<BarDataSet> dataSet = new ArrayList<>();
        dataSet.add(s1);

        data = new BarData(xVals, dataSet);
        data.setDrawValues(false);
        data.setValueFormatter(new PoopCountFormatter(false));

        return data;
    }

    // for bar chart showing # of small, medium, large... poop events by type
    public ChartData<?> buildVolumeBarChart(ArrayList<PoopLogEntry> allEntries) {

        // Transpose of buildTypeBarChart: seven arrays, one bar per type, each with five positions
        // for volumes Tiny to XL.
        BarData data = null;

        // 7 types, 5 volume levels each
        float[] poopVolumeEntries1 = new float[5];
        float[] poopVolumeEntries2 = new float[5];
        float[] poopVolumeEntries3 = new float[5];
        float[] poopVolumeEntries4 = new float[5];
        float[] poopVolumeEntries5 = new float[5];
        float[] poopVolumeEntries6 = new float[5];
        float[] poopVolumeEntries7 = new float[5];

        Arrays.fill(poopVolumeEntries1, 0.0f);
        Arrays.fill(poopVolumeEntries2, 0.0f);
        Arrays.fill(poopVolumeEntries3, 0.0f);
        Arrays.fill(poopVolumeEntries4, 0.0f);
        Arrays.fill(poopVolumeEntries5, 0.0f);
        Arrays.fill(poopVolumeEntries6, 0.0f);
        Arrays.fill(poopVolumeEntries7, 0.0f);

        // Same minimum as the type bar chart: a null list or fewer than three entries returns
        // null.
        if (allEntries == null || allEntries.size() < 3)
            return null;

        for (PoopLogEntry entry : allEntries) {
            // An entry whose type is 0 or outside 1 to 7 matches no case and is dropped, the guard
            // skips volume 0, and the volume must not exceed 5. Example: type 6 and volume 1 add
            // one to poopVolumeEntries6[0], the Tiny segment of bar '6'.
            switch (entry.getType()) {
                case 1:
                    if (entry.getVolume() > 0)
                        poopVolumeEntries1[entry.getVolume()-1] += 1.0f;
                    break;
                case 2:
                    if (entry.getVolume() > 0)
                        poopVolumeEntries2[entry.getVolume()-1] += 1.0f;
                    break;
                case 3:
                    if (entry.getVolume() > 0)
                        poopVolumeEntries3[entry.getVolume()-1] += 1.0f;
                    break;
                case 4:
                    if (entry.getVolume() > 0)
                        poopVolumeEntries4[entry.getVolume()-1] += 1.0f;
                    break;
                case 5:
                    if (entry.getVolume() > 0)
                        poopVolumeEntries5[entry.getVolume()-1] += 1.0f;
                    break;
                case 6:
                    if (entry.getVolume() > 0)
                        poopVolumeEntries6[entry.getVolume()-1] += 1.0f;
                    break;
                case 7:
                    if (entry.getVolume() > 0)
                        poopVolumeEntries7[entry.getVolume()-1] += 1.0f;
                    break;
            }
        }

        // Poop Type levels
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("1");
        xVals.add("2");
        xVals.add("3");
        xVals.add("4");
        xVals.add("5");
        xVals.add("6");
        xVals.add("7");

        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(poopVolumeEntries1, 0));
        yVals.add(new BarEntry(poopVolumeEntries2, 1));
        yVals.add(new BarEntry(poopVolumeEntries3, 2));
        yVals.add(new BarEntry(poopVolumeEntries4, 3));
        yVals.add(new BarEntry(poopVolumeEntries5, 4));
        yVals.add(new BarEntry(poopVolumeEntries6, 5));
        yVals.add(new BarEntry(poopVolumeEntries7, 6));

        BarDataSet s1 = new BarDataSet(yVals, "Volume");
        s1.setStackLabels(new String[] {"Tiny", "Sm", "Med", "Lrg", "XL"});
        s1.setValueFormatter(new PoopCountFormatter(false));

        s1.setBarSpacePercent(20.f);

        // set bar colors
        int [] barColors;
        // Five stack colors; the volume bars take the descending brown gradient, where the type
        // bars take the ascending one.
        if (alternateColors)
            barColors = copyColors(ChartColors.materialColors, 5);
        else
            barColors = copyColors(ChartColors.brownGradientDescending, 5);

        s1.setColors(barColors);

        ArrayList<BarDataSet> dataSet = new ArrayList<>();
        dataSet.add(s1);

        data = new BarData(xVals, dataSet);
        data.setDrawValues(false);
        data.setValueFormatter(new PoopCountFormatter(false));

        return data;
    }

    public ChartData<?> buildTypePieChart(ArrayList<PoopLogEntry> allEntries) {

        // Eight slices built from raw type counts, slot 0 for unknown type; unlike the bar charts,
        // type 0 entries are counted here, and volume plays no part.
        PieData data = null;

        int vArray[] = new int[8];

        Arrays.fill(vArray, 0);

        if (allEntries == null || allEntries.size() < 3)
            return null;

        // Poop Type levels
        for (PoopLogEntry entry : allEntries) {
            // Entries are counted by type with no bounds check, so getType() must be 0 to 7; 0
            // lands in the "Unknown" slice, and any other value throws
            // ArrayIndexOutOfBoundsException.
            vArray[entry.getType()]++;            // poop type
        }

        ArrayList<String> xVals = new ArrayList<String>();
        // Each label carries its slot's count, e.g. 'Type 2 (5)', and label i pairs with the entry
        // of x index i built below from the same vArray[i].
        xVals.add("Unknown" + " (" + vArray[0] + ")");
        xVals.add("Type 1" + " (" + vArray[1] + ")");
        xVals.add("Type 2" + " (" + vArray[2] + ")");
        xVals.add("Type 3" + " (" + vArray[3] + ")");
        xVals.add("Type 4" + " (" + vArray[4] + ")");
        xVals.add("Type 5" + " (" + vArray[5] + ")");
        xVals.add("Type 6" + " (" + vArray[6] + ")");
        xVals.add("Type 7" + " (" + vArray[7] + ")");

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i=0; i < vArray.length; i++) {
            yVals.add(new Entry(vArray[i], i));
        }

        PieDataSet s1 = new PieDataSet(yVals, "");
        int [] barColors;
        // Eight slice colors, so the chosen palette must hold at least eight entries.
        if (alternateColors)
            barColors = copyColors(ChartColors.materialColors, 8);
        else
            barColors = copyColors(ChartColors.brownGradientAscending, 8);

        s1.setColors(barColors);

        data = new PieData(xVals, s1);
        data.setValueFormatter(new PercentFormatter(true));

        data.setValueTextColor(Color.WHITE);

        return data;
    }

    public ChartData<?> buildVolumePieChart(ArrayList<PoopLogEntry> allEntries) {

        // Six slices from raw volume counts: slot 0 for unknown volume and 1 to 5 for Tiny to
        // Extra Large.
        PieData data = null;

        int vArray[] = new int[6];

        Arrays.fill(vArray, 0);

        if (allEntries == null || allEntries.size() < 3)
            return null;

        // Poop Volume levels
        for (PoopLogEntry entry : allEntries) {
            // getVolume() indexes the six-slot array directly, so it must be 0 to 5; 0 counts
            // toward 'Unknown' and any other value outside the range throws
            // ArrayIndexOutOfBoundsException. Example: volumes 1, 1 and 4 give vArray
            // {0,2,0,0,1,0} and labels 'Tiny (2)' and 'Large (1)'.
            vArray[entry.getVolume()]++;            // poop volume type
        }

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("Unknown" + " (" + vArray[0] + ")");
        xVals.add("Tiny" + " (" + vArray[1] + ")");
        xVals.add("Small" + " (" + vArray[2] + ")");
        xVals.add("Medium" + " (" + vArray[3] + ")");
        xVals.add("Large" + " (" + vArray[4] + ")");
        xVals.add("Extra Large" + " (" + vArray[5] + ")");

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i=0; i < vArray.length; i++) {
            yVals.add(new Entry(vArray[i], i));
        }

        PieDataSet s1 = new PieDataSet(yVals, "");
        s1.setSliceSpace(0f);
        int [] barColors;
        if (alternateColors)
            barColors = copyColors(ChartColors.materialColors, 6);
        else
            barColors = copyColors(ChartColors.brownGradientDescending, 6);

        s1.setColors(barColors);

        data = new PieData(xVals, s1);
        data.setValueFormatter(new PercentFormatter(true));

        data.setValueTextColor(Color.WHITE);

        return data;
    }

    /**
     * Pass in time range and entire set of poop entries. When no dates are given, the last
     * two distinct months in the entry list are used as the two data sets.
     *
     * @param allEntries
     * @param dateStart1 - null to use defaults
     * @param dateStart2 - null to use defaults
     */
    public ChartData<?> buildMonthOverMonthTypeScatter(ArrayList<PoopLogEntry> allEntries, Date dateStart1, Date dateStart2) {
        AppLog.info(tag, "running buildMonthOverMonthTypeScatter()");
        AppLog.debug(tag, "allEntries: " + (allEntries == null ? "null" : "size: " + allEntries.size()));
        AppLog.debug(tag, "start1: " + (dateStart1 == null ? "null" : dateStart1.toGMTString()));
        AppLog.debug(tag, "start2: " + (dateStart2 == null ? "null" : dateStart2.toGMTString()));

        // Months are compared everywhere below as 'MMM yyyy' strings in the default locale and
        // time zone, so two instants match whenever they fall in the same calendar month.
        SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.getDefault()); // for month year

        // Two entries is the minimum here, against three for the bar and pie charts; the month
        // check below can still return null.
        if (allEntries == null || allEntries.size() < 2)
            return null;

        // distinct months, in entry order
        List<String> distinctMonths = new ArrayList<>();

        // build months list
        String previousDate = "";
        // Only adjacent repeats are collapsed: a month is added whenever it differs from the
        // previous entry's month. Entries sorted by time yield each month once, in order; entries
        // from months A, B, A yield three items, so the last is A and the second to last B.
        for (PoopLogEntry entry : allEntries) {
            if (!TextUtils.equals(previousDate, df.format(entry.getWhen()))) {
                distinctMonths.add(df.format(entry.getWhen()));
            }

            previousDate = df.format(entry.getWhen());
        }

        if (distinctMonths.size() < 2)
            return null; // need 2 distinct months to continue

        Calendar[] calSeries = { Calendar.getInstance(Locale.getDefault()), Calendar.getInstance(Locale.getDefault()) };
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // If either date is missing, both are replaced: dateStart1 becomes the 1st of the last
        // month in the list, at midnight, since the parsed string has no day or time, and
        // dateStart2 the 1st of the month before it in the list. A ParseException is logged and
        // leaves both dates as passed in.
        if (dateStart1 == null || dateStart2 == null) {
            try {
                // last month in the list, set dateStart1 to that
                calSeries[0].setTime(df.parse(distinctMonths.get(distinctMonths.size() - 1)));

                // second to last month in the list, set dateStart2 to that
                calSeries[1].setTime(df.parse(distinctMonths.get(distinctMonths.size() - 2)));

                AppLog.debug(tag, "xx calSeries[0]: " + calSeries[0].toString());
                AppLog.debug(tag, "xx calSeries[1]: " + calSeries[1].toString());

                dateStart1 = new Date();
                dateStart2 = new Date();

                dateStart1.setTime(calSeries[0].getTimeInMillis());
                dateStart2.setTime(calSeries[1].getTimeInMillis());

            } catch (ParseException e) {
                AppLog.info(tag, e.getMessage());
            }
        }

        AppLog.debug(tag, "xx start1: " + (dateStart1 == null ? "null" : dateStart1.toGMTString()));
        AppLog.debug(tag, "xx start2: " + (dateStart2 == null ? "null" : dateStart2.toGMTString()));

        ScatterDataSet set1;
        ScatterDataSet set2;
        ArrayList<Entry> yValsD1 = new ArrayList<>();
        ArrayList<Entry> yValsD2 = new ArrayList<>();
        ArrayList<Entry> yBoundaries = new ArrayList<>();

        int dayOfMonth = 0;

        // Each entry is tested against both months separately, so when the two dates fall in the
        // same month its entries go into both series.
        for (PoopLogEntry entry : allEntries) {

            calendar.setTimeInMillis(entry.getWhen());

            if (TextUtils.equals(df.format(dateStart1), df.format(entry.getWhen()))) {
                // getWhen() is read as epoch milliseconds. The y value is the type and the x index
                // is the day minus one, matching the labels: an entry on the 15th goes to index
                // 14, labelled '15th'.
                yValsD1.add(new Entry(entry.getType(), calendar.get(Calendar.DAY_OF_MONTH) - 1));
            }

            if (TextUtils.equals(df.format(dateStart2), df.format(entry.getWhen()))) {
                yValsD2.add(new Entry(entry.getType(), calendar.get(Calendar.DAY_OF_MONTH) - 1));
            }
        }

        AppLog.verbose(tag, "Type series 1: size: " + yValsD1.size() + " - ");
        AppLog.verbose(tag, "Type series 2: size: " + yValsD2.size() + " - ");

        // day-of-month labels
        ArrayList<String> xVals = new ArrayList<>();

        // Always 31 labels, indices 0 to 30, whatever the length of either month.
        for (dayOfMonth = 1; dayOfMonth < 32; dayOfMonth++) {
            xVals.add(Integer.toString(dayOfMonth) + AppUtils.ordinalSuffix(dayOfMonth));
        }

        AppLog.debug(tag, "xVals.toString(): " + xVals.toString());

        // an empty series gets one invisible placeholder point
        if (yValsD1.size() == 0) {
            yValsD1.add(new Entry(0, 0));
            set1 = new ScatterDataSet(yValsD1, df.format(dateStart1) + " (0)");
            set1.setColor(0);
            set1.setScatterShapeSize(1.0f);
        }
        else {
            set1 = new ScatterDataSet(yValsD1, df.format(dateStart1) + " (" + yValsD1.size() + ")");
            // The newer month gets size 12 markers and color materialColors[9] or
            // brownGradientAscending[7]; the older month below gets size 10 and index 5 or 3.
            if (alternateColors)
                set1.setColor(ChartColors.materialColors[9]);
            else
                set1.setColor(ChartColors.brownGradientAscending[7]);

            set1.setScatterShapeSize(12f);
        }

        if (yValsD2.size() == 0) {
            yValsD2.add(new Entry(0, 0));
            set2 = new ScatterDataSet(yValsD2, df.format(dateStart2) + " (0)");
            set2.setColor(0);
            set2.setScatterShapeSize(1.0f);
        }
        else {
            set2 = new ScatterDataSet(yValsD2, df.format(dateStart2) + " (" + yValsD2.size() + ")");
            if (alternateColors)
                set2.setColor(ChartColors.materialColors[5]);
            else
                set2.setColor(ChartColors.brownGradientAscending[3]);

            set2.setScatterShapeSize(10f);
        }

        // shape of the data marker
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        // invisible boundary points
        yBoundaries.add(new Entry(0, 1));
        // The transparent points cover values 0 to 7, so both months plot against the full type
        // range whatever types they contain.
        yBoundaries.add(new Entry(1, 31));
        yBoundaries.add(new Entry(2, 31));
        yBoundaries.add(new Entry(3, 31));
        yBoundaries.add(new Entry(4, 31));
        yBoundaries.add(new Entry(5, 31));
        yBoundaries.add(new Entry(6, 31));
        yBoundaries.add(new Entry(7, 31));

        ScatterDataSet setBoundaries = new ScatterDataSet(yBoundaries, "");
        setBoundaries.setColor(0);
        setBoundaries.setScatterShapeSize(1.f);
        setBoundaries.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        ArrayList<ScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets
        dataSets.add(set2);
        dataSets.add(setBoundaries);

        // create a data object with the data sets
        ScatterData data = new ScatterData(xVals, dataSets);
        data.setDrawValues(false);
        data.setValueFormatter(new PoopTypeFormatter());

        return data;
    }

    // return chart for volume per day of month
    public ChartData<?> buildMonthOverMonthVolumeScatter(ArrayList<PoopLogEntry> allEntries, Date dateStart1, Date dateStart2) {
        // Same flow as buildMonthOverMonthTypeScatter, except that it plots getVolume() instead of
        // getType(), its boundary points span 0 to 5, and the data uses SizeFormatter.
        AppLog.debug(tag, "running buildMonthOverMonthVolumeScatter()");
        AppLog.debug(tag, "allEntries: " + (allEntries == null ? "null" : "size: " + allEntries.size()));
        AppLog.debug(tag, "start1: " + (dateStart1 == null ? "null" : dateStart1.toGMTString()));
        AppLog.debug(tag, "start2: " + (dateStart2 == null ? "null" : dateStart2.toGMTString()));

        SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.getDefault()); // for month year

        if (allEntries == null || allEntries.size() < 2)
            return null;

        // distinct months, in entry order
        List<String> distinctMonths = new ArrayList<>();

        // build months list
        String previousDate = "";
        for (PoopLogEntry entry : allEntries) {
            if (!TextUtils.equals(previousDate, df.format(entry.getWhen()))) {
                distinctMonths.add(df.format(entry.getWhen()));
            }

            previousDate = df.format(entry.getWhen());
        }

        if (distinctMonths.size() < 2)
            return null; // need 2 distinct months to continue

        Calendar[] calSeries = { Calendar.getInstance(Locale.getDefault()), Calendar.getInstance(Locale.getDefault()) };
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // Same default rule as the type scatter: both dates are replaced together by the 1st of
        // the last and second-to-last months in the list.
        if (dateStart1 == null || dateStart2 == null) {
            try {
                // last month in the list, set dateStart1 to that
                calSeries[0].setTime(df.parse(distinctMonths.get(distinctMonths.size() - 1)));

                // second to last month in the list, set dateStart2 to that
                calSeries[1].setTime(df.parse(distinctMonths.get(distinctMonths.size() - 2)));

                dateStart1 = new Date();
                dateStart2 = new Date();

                dateStart1.setTime(calSeries[0].getTimeInMillis());
                dateStart2.setTime(calSeries[1].getTimeInMillis());

            } catch (ParseException e) {
                AppLog.info(tag, e.getMessage());
            }
        }

        ArrayList<Entry> yValsD1 = new ArrayList<>();
        ArrayList<Entry> yValsD2 = new ArrayList<>();
        ArrayList<Entry> yBoundaries = new ArrayList<>();
        ScatterDataSet set1;
        ScatterDataSet set2;

        int dayOfMonth = 0;

        // to graph volume per day in month
        for (PoopLogEntry entry : allEntries) {

            calendar.setTimeInMillis(entry.getWhen());

            if (TextUtils.equals(df.format(dateStart1), df.format(entry.getWhen()))) {
                // y is the volume and x the day minus one, e.g. volume 4 on the 1st becomes value
                // 4 at index 0.
                yValsD1.add(new Entry(entry.getVolume(), calendar.get(Calendar.DAY_OF_MONTH) - 1));
            }

            if (TextUtils.equals(df.format(dateStart2), df.format(entry.getWhen()))) {
                yValsD2.add(new Entry(entry.getVolume(), calendar.get(Calendar.DAY_OF_MONTH) - 1));
            }
        }

        // day-of-month labels
        ArrayList<String> xVals = new ArrayList<>();

        for (dayOfMonth = 1; dayOfMonth < 32; dayOfMonth++) {
            xVals.add(Integer.toString(dayOfMonth) + AppUtils.ordinalSuffix(dayOfMonth));
        }

        // an empty series gets one invisible placeholder point
        if (yValsD1.size() == 0) {
            yValsD1.add(new Entry(0, 0));
            set1 = new ScatterDataSet(yValsD1, df.format(dateStart1) + " (0)");
            set1.setColor(0);
            set1.setScatterShapeSize(1.0f);
        }
        else {
            set1 = new ScatterDataSet(yValsD1, df.format(dateStart1) + " (" + yValsD1.size() + ")");
            if (alternateColors)
                set1.setColor(ChartColors.materialColors[9]);
            else
                set1.setColor(ChartColors.brownGradientAscending[7]);
            set1.setScatterShapeSize(12f);
        }

        if (yValsD2.size() == 0) {
            yValsD2.add(new Entry(0, 0));
            set2 = new ScatterDataSet(yValsD2, df.format(dateStart2) + " (0)");
            set2.setColor(0);
            set2.setScatterShapeSize(1.0f);
        }
        else {
            set2 = new ScatterDataSet(yValsD2, df.format(dateStart2) + " (" + yValsD2.size() + ")");
            if (alternateColors)
                set2.setColor(ChartColors.materialColors[5]);
            else
                set2.setColor(ChartColors.brownGradientAscending[3]);
            set2.setScatterShapeSize(10f);
        }

        // shape of the data marker
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        // invisible boundary points
        yBoundaries.add(new Entry(0, 1));
        // Transparent points for values 0 to 5 keep the value range fixed at the six volume levels
        // for both months.
        yBoundaries.add(new Entry(1, 31));
        yBoundaries.add(new Entry(2, 31));
        yBoundaries.add(new Entry(3, 31));
        yBoundaries.add(new Entry(4, 31));
        yBoundaries.add(new Entry(5, 31));

        ScatterDataSet setBoundaries = new ScatterDataSet(yBoundaries, "");
        setBoundaries.setColor(0);
        setBoundaries.setScatterShapeSize(1.f);
        setBoundaries.setScatterShape(ScatterChart.ScatterShape.CIRCLE);

        ArrayList<ScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(setBoundaries);

        // create a data object with the data sets
        ScatterData data = new ScatterData(xVals, dataSets);
        data.setDrawValues(false);
        data.setValueFormatter(new SizeFormatter());

        return data;
    }

    // return bar chart of entries by time of day
    public ChartData<?> buildTimeOfDayBarChart(ArrayList<PoopLogEntry> allEntries) {

        // Buckets entries into three counts by local hour of day and returns them as three plain
        // bars.
        BarData data = null;

        float nightCount = 0.f;
        float afternoonCount = 0.f;
        float morningCount = 0.f;
        int hour = 0;

        // One Calendar in the default time zone is reused for every entry; only HOUR_OF_DAY is
        // read from it.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        if (allEntries == null || allEntries.size() < 3)
            return null;

        for (PoopLogEntry entry : allEntries) {
            calendar.setTimeInMillis(entry.getWhen());
            hour = calendar.get(Calendar.HOUR_OF_DAY);

            // Hours 4 to 11 are morning, 12 to 17 afternoon, and 18 to 23 plus 0 to 3 night, so
            // the three tests cover all 24 hours and each entry counts once. Example: 03:30 gives
            // hour 3, night; 12:00 gives afternoon.
            if (hour >= 4 && hour < 12) // 8h - morning
                morningCount += 1.f;
            else if (hour >= 12 && hour < 18) // afternoon
                afternoonCount += 1.f;
            else if (hour >= 18 || hour < 4) // night-time
                nightCount += 1.f;
        }

        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("Night-time");
        xVals.add("Afternoon");
        xVals.add("Morning");

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // Bar order must match xVals: night-time, afternoon, morning.
        yVals1.add(new BarEntry(nightCount, 0));
        yVals1.add(new BarEntry(afternoonCount, 1));
        yVals1.add(new BarEntry(morningCount, 2));

        BarDataSet s1 = new BarDataSet(yVals1, "");
        s1.setValueFormatter(new PoopCountFormatter(false));

        s1.setBarSpacePercent(16f);

        int [] barColors;
        // Three bar colors from the start of materialColors or brownGradientDescending, in the bar
        // order night, afternoon, morning.
        if (alternateColors)
            barColors = copyColors(ChartColors.materialColors, 3);
        else
            barColors = copyColors(ChartColors.brownGradientDescending, 3);

        s1.setColors(barColors);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(s1);

        data = new BarData(xVals, dataSets);
        // The three totals are drawn above the bars through PoopCountFormatter.
        data.setDrawValues(true);
        data.setValueFormatter(new PoopCountFormatter(false));

        return data;
    }

}
