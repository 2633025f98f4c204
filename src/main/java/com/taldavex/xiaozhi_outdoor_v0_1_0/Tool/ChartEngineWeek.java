/*
 * Draws four hourly line charts (UV, humidity, temperature and air pressure), each showing one of
 * the last seven days read from its own database table, and lets a horizontal swipe on a chart
 * move that chart to another day. setParameters has to supply the context and database helper
 * before onCreateView, which fills the day labels and builds each chart through its init method.
 * Each chart keeps its own day index, on the same 0..6 scale as today. getIntDay turns that index
 * into the table's days-ago key, and getDay turns it into a date label. The swipe handlers and
 * updateHistory redraw through the update methods, which re-query, refill the points and reset the
 * vertical viewport from getRange. The cursor, range, both viewports and the touch coordinates are
 * scratch fields reused by all four charts.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0.Tool;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 通过数据库画最近一周历史数据折线图
 */
public class ChartEngineWeek extends Fragment
{
    /**
     * Twenty-five x labels, one per hour from 0:00 to 24:00 inclusive, with only every fourth one
     * filled so the axis shows a label every four hours. Its length also sets how many columns
     * each query reads, and it matches the 0..24 x span of the viewports.
     */
    public static final String[] hours = new String[]{"0:00", "", "", "", "4:00", "", "", "",
            "8:00", "", "", "", "12:00", "", "", "",  "16:00", "", "", "", "20:00", "", "", "",  "24:00"};

    /**
     * Created by setParameters and closed by clear; every init and update method queries through
     * it.
     */
    private MyDatabaseHelper db;
    /**
     * One cursor reused by every query; each method closes it before the next query reassigns it.
     */
    private Cursor cursor;
    private Context context;

    private TextView tx_DB_WitchDayUV;
    private TextView tx_DB_WitchDayRH;
    private TextView tx_DB_WitchDayTEMP;
    private TextView tx_DB_WitchDayATM;
    private LineChartView chart_DB_WeekUV;
    private LineChartView chart_DB_WeekRH;
    private LineChartView chart_DB_WeekTEMP;
    private LineChartView chart_DB_WeekATM;
    private LineChartData data_DB_WeekUV;
    private LineChartData data_DB_WeekRH;
    private LineChartData data_DB_WeekTEMP;
    private LineChartData data_DB_WeekATM;
    /**
     * Each init method replaces both viewport objects, so after onCreateView they hold the ones
     * made in initLineATM; the update methods only rewrite top and bottom, leaving left 0 and
     * right 24.
     */
    private Viewport maxViewport;
    private Viewport currentViewport;
    private Line lineUV;
    private List<Line> linesUV;
    private List<PointValue> valuesUV;
    private Line lineRH;
    private List<Line> linesRH;
    private List<PointValue> valuesRH;
    private Line lineTEMP;
    private List<Line> linesTEMP;
    private List<PointValue> valuesTEMP;
    private Line lineATM;
    private List<Line> linesATM;
    private List<PointValue> valuesATM;
    /**
     * Built in initLineUV and shared by the x axes of all four charts.
     */
    private List<AxisValue> axisValues;

    /**
     * Each of these four arrays holds 25 values, one per entry in hours.
     */
    public double[] uv = new double[] {0,0,0,0,0,0,0,0.6,0.5,2.3,3.9,6.5,7.7,8.9,8.5,6.2,3.0,4.2,1.5,0,0,0,0,0,0};
    public double[] rh = new double[] {42,41.2,45.6,44.2,41.2,46.6,49,52,61.5,62.3,60.9,65.2,56.5,66,73.5,62.4,68.6,70.1,59.2,55.5,58.2,51.7,47.5,50.3,52.6};
    public double[] temp = new double[] {18.2,18.3,18,17.6,17.9,19,19.7,18.9,20.5,23.6,25.1,23.2,26.5,29,31.2,30.4,29.6,29.1,23.6,21.2,22.9,20.8,19.1,18.9,18.7};
    public double[] atm = new double[] {1002.1,1009,1005.3,1008,1005,1020,1015,1003,1009,1015,1002.6,1009.5,1025.3,1021.9,1023.2,1022.5,1014,1017.2,1005.4,1005.3,1007.9 ,1006,1000.1,1000.6,1004};

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to an index where Monday is 0 and
     * Saturday is 5; Sunday gives -1 and is moved to 6. Every chart starts on today's index, which
     * getIntDay turns into 1, the day key the init methods load.
     */
    public ChartEngineWeek() {
        Log.i("CEW_Log", "CEW_L - 开启周");
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-2;
        if(today>=0) {
            dayUV = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
            dayRH = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
            dayTEMP = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
            dayATM = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
        }
        else {
            today = 6;
            dayUV = 6;
            dayRH = 6;
            dayTEMP = 6;
            dayATM = 6;
        }
    }

    /**
     * Must run before onCreateView, because the init methods query db as soon as the view is
     * built.
     */
    public void setParameters(Context context) {
        this.context = context;
        db = new MyDatabaseHelper(this.context, "users.db01", 2);
    }

    /**
     * Reused by getDay to work out the date for each label.
     */
    public Calendar cal;
    /**
     * Minimum horizontal drag, in pixels, that counts as a swipe; it stays 0 until setWidth runs,
     * and while it is 0 any nonzero drag counts. The three touch fields below are shared by the
     * listeners of all four charts.
     */
    public int swipeThreshold = 0;
    public int p_Last=0;
    public int p_Now=0;
    public int distance=0;
    /**
     * Reloads each chart for the day it currently shows. It needs the lists, lines and charts made
     * in onCreateView, which getInitState can be used to check first.
     */
    public void updateHistory() {
        updateLineUV(getIntDay(dayUV));
        updateLineRH(getIntDay(dayRH));
        updateLineTEMP(getIntDay(dayTEMP));
        updateLineATM(getIntDay(dayATM));
        Log.i("CEW_Log", "CEW_L - 查询周" );
    }

    /**
     * For example, a width of 1080 gives a 54-pixel swipe threshold.
     */
    public void setWidth(int width) {
        swipeThreshold = width/20;
        Log.i("DB_Log","DB_L - 宽度 = " +swipeThreshold);
    }

    /**
     * today is this week's 0..6 index set by the constructor; the four day fields are each chart's
     * selected index on the same scale, moved independently by that chart's swipes.
     */
    public int today = 0;
    public int dayUV = 0;
    public int dayRH = 0;
    public int dayTEMP = 0;
    public int dayATM = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The labels are set before the charts, and each chart view is looked up just before its
        // init method, which draws into that field.
        View rootView = inflater.inflate(R.layout.db_week_line_dependency, container, false);

        tx_DB_WitchDayUV = rootView.findViewById(R.id.tx_DB_WitchDayUV);
        tx_DB_WitchDayUV.setText(getDay(dayUV));
        tx_DB_WitchDayRH = rootView.findViewById(R.id.tx_DB_WitchDayRH);
        tx_DB_WitchDayRH.setText(getDay(dayRH));
        tx_DB_WitchDayTEMP = rootView.findViewById(R.id.tx_DB_WitchDayTEMP);
        tx_DB_WitchDayTEMP.setText(getDay(dayTEMP));
        tx_DB_WitchDayATM = rootView.findViewById(R.id.tx_DB_WitchDayATM);
        tx_DB_WitchDayATM.setText(getDay(dayATM));

        // initLineUV has to come first because it builds axisValues, which the other three init
        // methods reuse.
        chart_DB_WeekUV = rootView.findViewById(R.id.chart_DB_WeekUV);
        initLineUV();
        chart_DB_WeekRH = rootView.findViewById(R.id.chart_DB_WeekRH);
        initLineRH();
        chart_DB_WeekTEMP = rootView.findViewById(R.id.chart_DB_WeekTEMP);
        initLineTEMP();
        chart_DB_WeekATM = rootView.findViewById(R.id.chart_DB_WeekATM);
        initLineATM();

        return rootView;
    }

    /**
     * Builds the UV chart from the day-1 row, sets its vertical range through getRange, and
     * attaches the swipe listener that changes its day.
     */
    private void initLineUV(){
        axisValues = new ArrayList<>();
        valuesUV = new ArrayList<>();
        // Readings start at column 2, and the 25 of them line up with the 25 labels in hours. A row
        // for the queried day must exist before getFloat is reached.
        cursor = db.getReadableDatabase().rawQuery("select * from UV where day = 1", new String[]{});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesUV.add(new PointValue(i, cursor.getFloat(i+2)));
            axisValues.add(new AxisValue(i).setLabel(hours[i]));
        }
        cursor.close();
        // Type 1 selects the UV rules, and the returned array replaces the shared range field that
        // the viewports below read.
        range = this.getRange(valuesUV, 1);

        lineUV = new Line(valuesUV);
        linesUV = new ArrayList<Line>();
        lineUV.setColor(Color.WHITE).setCubic(false).setStrokeWidth(1).setPointRadius(2).setFilled(true).setAreaTransparency(35);
        linesUV.add(lineUV);

        data_DB_WeekUV = new LineChartData(linesUV);
        data_DB_WeekUV.setAxisXBottom(new Axis(axisValues).setHasLines(true).setTextColor(Color.WHITE).setTextSize(10).setMaxLabelChars(2));
        data_DB_WeekUV.setAxisYLeft(new Axis().setHasLines(true).setTextColor(Color.WHITE).setTextSize(10));
        chart_DB_WeekUV.setLineChartData(data_DB_WeekUV);
        chart_DB_WeekUV.setInteractive(true);
        chart_DB_WeekUV.setZoomType(ZoomType.VERTICAL);
        chart_DB_WeekUV.setMaxZoom(5f);
        chart_DB_WeekUV.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DB_WeekUV.setVisibility(View.VISIBLE);
        // Viewport arguments are left, top, right, bottom, so y runs from range[0] at the bottom
        // to range[1] at the top, and x covers the hourly points 0..24.
        maxViewport = new Viewport(0, range[1], 24, range[0]);
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DB_WeekUV.setMaximumViewport(maxViewport);
        chart_DB_WeekUV.setCurrentViewport(currentViewport);

        chart_DB_WeekUV.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    // ACTION_DOWN has no break and falls through to the MOVE case's break, so it
                    // only records where the drag started.
                    case MotionEvent.ACTION_DOWN:
                        p_Last = (int)event.getX();
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example with threshold 54: down at x 600 and up at x 500 gives distance
                        // -100, a leftward swipe; up at x 630 gives 30, which is ignored.
                        p_Now = (int)event.getX();
                        distance = p_Now - p_Last;
                        Log.i("DB_Log","DB_L - 紫外线滑动距离 D = "+ distance);
                        // A leftward move longer than the threshold steps the index forward, wrapping 6 ->
                        // 0. That shows one day more recent, and from 1 day ago it wraps to 7 days
                        // ago. A rightward move steps one day further back, wrapping from 7 days
                        // ago to 1.
                        if((distance<0)&(Math.abs(distance)>swipeThreshold)) {
                            dayUV++;
                            if (dayUV > 6)
                                dayUV = 0;
                            tx_DB_WitchDayUV.setText(getDay(dayUV));
                            updateLineUV(getIntDay(dayUV));
                            Log.i("DB_Log", "DB_L - 紫外线右滑, dayUV = " + dayUV);
                        }
                        else if(distance>swipeThreshold) {
                            dayUV--;
                            if (dayUV < 0)
                                dayUV = 6;
                            tx_DB_WitchDayUV.setText(getDay(dayUV));
                            updateLineUV(getIntDay(dayUV));
                            Log.i("DB_Log", "DB_L - 紫外线左滑, dayUV = " + dayUV);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the chart's own touch handling
                // still receives it.
                return false;
            }
        });
    }

    /**
     * Redraws the UV chart for a days-ago key, reusing the existing Line, lists and chart data.
     * Both lists are cleared first so the 25 new points replace the old ones instead of being
     * appended after them.
     */
    private void updateLineUV(int day) {
        valuesUV.clear();
        linesUV.clear();
        // The key is passed as a bound argument in its decimal string form.
        cursor = db.getReadableDatabase().rawQuery("select * from UV where day = ?", new String[]{day+""});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesUV.add(new PointValue(i, cursor.getFloat(i+2)));
        }
        cursor.close();
        range = this.getRange(valuesUV, 1);

        lineUV.setValues(valuesUV);
        linesUV.add(lineUV);
        data_DB_WeekUV.setLines(linesUV);
        // Only the vertical bounds change between days; the x span stays as constructed.
        maxViewport.top = range[1];
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DB_WeekUV.setMaximumViewport(maxViewport);
        chart_DB_WeekUV.setCurrentViewport(currentViewport);
    }

    /**
     * Builds the humidity chart like the UV one, but with the y range fixed at 0..100 instead of
     * taken from getRange.
     */
    private void initLineRH() {
        valuesRH = new ArrayList<>();
        cursor = db.getReadableDatabase().rawQuery("select * from RH where day = 1", new String[]{});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesRH.add(new PointValue(i, cursor.getFloat(i+2)));//RH
        }
        cursor.close();
        // These writes go into whatever array range currently refers to, the one getRange returned
        // for UV, rather than a new array.
        range[0] = 0;
        range[1] = 100;

        lineRH = new Line(valuesRH);
        linesRH = new ArrayList<Line>();
        lineRH.setColor(Color.WHITE).setCubic(false).setStrokeWidth(1).setPointRadius(2).setFilled(true).setAreaTransparency(35);
        linesRH.add(lineRH);

        data_DB_WeekRH = new LineChartData(linesRH);
        data_DB_WeekRH.setAxisXBottom(new Axis(axisValues).setHasLines(true).setTextColor(Color.WHITE).setTextSize(10).setMaxLabelChars(2));
        data_DB_WeekRH.setAxisYLeft(new Axis().setHasLines(true).setTextColor(Color.WHITE).setTextSize(10));
        chart_DB_WeekRH.setLineChartData(data_DB_WeekRH);
        chart_DB_WeekRH.setInteractive(true);
        chart_DB_WeekRH.setZoomType(ZoomType.VERTICAL);
        chart_DB_WeekRH.setMaxZoom(5f);
        chart_DB_WeekRH.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DB_WeekRH.setVisibility(View.VISIBLE);
        maxViewport = new Viewport(0, range[1], 24, range[0]);
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DB_WeekRH.setMaximumViewport(maxViewport);
        chart_DB_WeekRH.setCurrentViewport(currentViewport);

        chart_DB_WeekRH.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        p_Last = (int)event.getX();
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        p_Now = (int)event.getX();
                        distance = p_Now - p_Last;
                        Log.i("DB_Log","DB_L - 湿度滑动距离 D = "+ distance);
                        if((distance<0)&(Math.abs(distance)>swipeThreshold)) {
                            dayRH++;
                            if (dayRH > 6)
                                dayRH = 0;
                            tx_DB_WitchDayRH.setText(getDay(dayRH));
                            updateLineRH(getIntDay(dayRH));
                            Log.i("DB_Log", "DB_L - 湿度右滑");
                        }
                        else if(distance>swipeThreshold) {
                            dayRH--;
                            if (dayRH < 0)
                                dayRH = 6;
                            tx_DB_WitchDayRH.setText(getDay(dayRH));
                            updateLineRH(getIntDay(dayRH));
                            Log.i("DB_Log", "DB_L - 湿度左滑");
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same reload steps as updateLineUV, keeping the fixed 0..100 range.
     */
    private void updateLineRH(int day) {
        valuesRH.clear();
        linesRH.clear();
        cursor = db.getReadableDatabase().rawQuery("select * from RH where day = ?", new String[]{day+""});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesRH.add(new PointValue(i, cursor.getFloat(i+2)));
        }
        cursor.close();
        range[0] = 0;
        range[1] = 100;

        lineRH.setValues(valuesRH);
        linesRH.add(lineRH);
        data_DB_WeekRH.setLines(linesRH);
        maxViewport.top = range[1];
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DB_WeekRH.setMaximumViewport(maxViewport);
        chart_DB_WeekRH.setCurrentViewport(currentViewport);
    }

    /**
     * Temperature chart, using the type 3 range, which can go below zero, plus a value-select
     * listener on its points.
     */
    private void initLineTEMP(){
        valuesTEMP = new ArrayList<>();
        cursor = db.getReadableDatabase().rawQuery("select * from TEMP where day = 1", new String[]{});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesTEMP.add(new PointValue(i, cursor.getFloat(i+2)));//TEMP
        }
        cursor.close();
        range = this.getRange(valuesTEMP, 3);

        lineTEMP = new Line(valuesTEMP);
        linesTEMP = new ArrayList<Line>();
        lineTEMP.setColor(Color.WHITE).setCubic(false).setStrokeWidth(1).setPointRadius(2).setFilled(true).setAreaTransparency(35);
        linesTEMP.add(lineTEMP);

        data_DB_WeekTEMP = new LineChartData(linesTEMP);
        data_DB_WeekTEMP.setAxisXBottom(new Axis(axisValues).setHasLines(true).setTextColor(Color.WHITE).setTextSize(10).setMaxLabelChars(2));
        data_DB_WeekTEMP.setAxisYLeft(new Axis().setHasLines(true).setTextColor(Color.WHITE).setTextSize(10));
        // The fill is drawn toward -100, which lies under the bottoms getRange picks for readings
        // above -100, so the shaded area still reaches the lower edge when the range dips below
        // zero.
        data_DB_WeekTEMP.setBaseValue(-100f);
        chart_DB_WeekTEMP.setLineChartData(data_DB_WeekTEMP);
        chart_DB_WeekTEMP.setInteractive(true);
        chart_DB_WeekTEMP.setZoomType(ZoomType.VERTICAL);
        chart_DB_WeekTEMP.setMaxZoom(5f);
        chart_DB_WeekTEMP.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DB_WeekTEMP.setVisibility(View.VISIBLE);
        // Selecting a point only logs its line index, point index and value; deselecting does
        // nothing.
        chart_DB_WeekTEMP.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                Log.i("CWE_Log", "CWE_L - lineIndex = " + lineIndex + ", pointIndex = " + pointIndex + ", value = " + value);
            }

            @Override
            public void onValueDeselected() {

            }
        });

        maxViewport = new Viewport(0, range[1], 24, range[0]);
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DB_WeekTEMP.setMaximumViewport(maxViewport);
        chart_DB_WeekTEMP.setCurrentViewport(currentViewport);

        chart_DB_WeekTEMP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        p_Last = (int)event.getX();
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        p_Now = (int)event.getX();
                        distance = p_Now - p_Last;
                        Log.i("DB_Log","DB_L - 温度滑动距离 D = "+ distance);
                        if((distance<0)&(Math.abs(distance)>swipeThreshold)) {
                            dayTEMP++;
                            if (dayTEMP > 6)
                                dayTEMP = 0;
                            tx_DB_WitchDayTEMP.setText(getDay(dayTEMP));
                            updateLineTEMP(getIntDay(dayTEMP));
                            Log.i("DB_Log", "DB_L - 温度右滑");
                        }
                        else if(distance>swipeThreshold) {
                            dayTEMP--;
                            if (dayTEMP < 0)
                                dayTEMP = 6;
                            tx_DB_WitchDayTEMP.setText(getDay(dayTEMP));
                            updateLineTEMP(getIntDay(dayTEMP));
                            Log.i("DB_Log", "DB_L - 温度左滑");
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same reload steps as updateLineUV, using the type 3 range.
     */
    private void updateLineTEMP(int day) {
        valuesTEMP.clear();
        linesTEMP.clear();
        cursor = db.getReadableDatabase().rawQuery("select * from TEMP where day = ?", new String[]{day+""});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesTEMP.add(new PointValue(i, cursor.getFloat(i+2)));
        }
        cursor.close();
        range = this.getRange(valuesTEMP, 3);

        lineTEMP.setValues(valuesTEMP);
        linesTEMP.add(lineTEMP);
        data_DB_WeekTEMP.setLines(linesTEMP);
        maxViewport.top = range[1];
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DB_WeekTEMP.setMaximumViewport(maxViewport);
        chart_DB_WeekTEMP.setCurrentViewport(currentViewport);
    }

    /**
     * Air-pressure chart, using the type 4 range, which fits tightly around the readings with no
     * zero floor.
     */
    private void initLineATM() {
        valuesATM = new ArrayList<>();
        cursor = db.getReadableDatabase().rawQuery("select * from ATM where day = 1", new String[]{});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesATM.add(new PointValue(i, cursor.getFloat(i+2)));
        }
        cursor.close();
        range = this.getRange(valuesATM, 4);

        lineATM = new Line(valuesATM);
        linesATM = new ArrayList<Line>();
        lineATM.setColor(Color.WHITE).setCubic(false).setStrokeWidth(1).setPointRadius(2).setFilled(true).setAreaTransparency(35);
        linesATM.add(lineATM);

        data_DB_WeekATM = new LineChartData(linesATM);
        data_DB_WeekATM.setAxisXBottom(new Axis(axisValues).setHasLines(true).setTextColor(Color.WHITE).setTextSize(10).setMaxLabelChars(2));
        data_DB_WeekATM.setAxisYLeft(new Axis().setHasLines(true).setTextColor(Color.WHITE).setTextSize(10));
        chart_DB_WeekATM.setLineChartData(data_DB_WeekATM);
        chart_DB_WeekATM.setInteractive(true);
        chart_DB_WeekATM.setZoomType(ZoomType.VERTICAL);
        chart_DB_WeekATM.setMaxZoom(5f);
        chart_DB_WeekATM.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DB_WeekATM.setVisibility(View.VISIBLE);
        maxViewport = new Viewport(0, range[1], 24, range[0]);
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DB_WeekATM.setMaximumViewport(maxViewport);
        chart_DB_WeekATM.setCurrentViewport(currentViewport);

        chart_DB_WeekATM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        p_Last = (int)event.getX();
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        p_Now = (int)event.getX();
                        distance = p_Now - p_Last;
                        Log.i("DB_Log","DB_L - 大气压滑动距离 D = "+ distance);
                        if((distance<0)&(Math.abs(distance)>swipeThreshold)) {
                            dayATM++;
                            if (dayATM > 6)
                                dayATM = 0;
                            tx_DB_WitchDayATM.setText(getDay(dayATM));
                            updateLineATM(getIntDay(dayATM));
                            Log.i("DB_Log", "DB_L - 大气压右滑");
                        }
                        else if(distance>swipeThreshold) {
                            dayATM--;
                            if (dayATM < 0)
                                dayATM = 6;
                            tx_DB_WitchDayATM.setText(getDay(dayATM));
                            updateLineATM(getIntDay(dayATM));
                            Log.i("DB_Log", "DB_L - 大气压左滑");
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same reload steps as updateLineUV, using the type 4 range.
     */
    private void updateLineATM(int day) {
        valuesATM.clear();
        linesATM.clear();
        cursor = db.getReadableDatabase().rawQuery("select * from ATM where day = ?", new String[]{day+""});
        cursor.moveToNext();
        for(int i=0;i<hours.length;i++){
            valuesATM.add(new PointValue(i, cursor.getFloat(i+2)));
        }
        cursor.close();
        range = this.getRange(valuesATM, 4);

        lineATM.setValues(valuesATM);
        linesATM.add(lineATM);
        data_DB_WeekATM.setLines(linesATM);
        maxViewport.top = range[1];
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DB_WeekATM.setMaximumViewport(maxViewport);
        chart_DB_WeekATM.setCurrentViewport(currentViewport);
    }

    /**
     * Turns a day index into how many days back it stands, the day key of the tables. Example with
     * today = 3: day 3 gives delta -1 and returns 1; day 0 gives -4 and returns 4; day 4 takes the
     * second branch, -3 - 8 + 4 = -7, and returns 7. Over indices 0..6 the results are exactly
     * 1..7.
     */
    private int getIntDay(int day) {
        int delta;
        if(day-today<=0)
            delta = day-today - 1;
        else
            delta = -today-8+day;
        return -delta;
    }

    /**
     * Uses the same delta as getIntDay (-1..-7) against the current date to build a label of
     * MM/dd, two spaces, then the matching days-ago string resource. It calls getString, so the
     * fragment must be attached to a context when it runs.
     */
    private String getDay(int day) {
        int delta;
        if(day-today<=0)
            delta = day-today - 1;
        else
            delta = -today-8+day;
        cal =Calendar.getInstance();
        // Example: today 3 and day 1 give delta -3, so the label carries the date three days
        // before now.
        cal.add(Calendar.DATE, delta);
        String label = "";
        Log.i("DB_Log","DB_L - today = " +today+", day = "+ day+", delta2 = "+delta);
        label+=new SimpleDateFormat("MM/dd").format(cal.getTime()) + "  ";
        // These cases cover -7..-1, the whole span delta can take; the default adds nothing.
        switch (delta) {
            case -7:
                label+=getString(R.string.seven_days_ago);
                break;
            case -6:
                label+=getString(R.string.six_days_ago);
                break;
            case -5:
                label+=getString(R.string.five_days_ago);
                break;
            case -4:
                label+=getString(R.string.four_days_ago);
                break;
            case -3:
                label+=getString(R.string.three_days_ago);
                break;
            case -2:
                label+=getString(R.string.two_days_ago);
                break;
            case -1:
                label+=getString(R.string.one_day_ago);
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Shared y bounds, [0] bottom and [1] top, rewritten by every init and update method and read
     * right after for the viewports.
     */
    public int[] range = new int[2];
    /**
     * Finds the minimum and maximum of the points, then picks a rounded y span by type: 1 UV, 2
     * humidity, 3 temperature, 4 pressure. Any other type leaves both bounds at 0. It returns a
     * new array on each call.
     */
    private int[] getRange(List<PointValue> values, int type) {
        int[] range = new int[2];
        // The starting values are -10000 and 10000, so the first reading between them replaces
        // both.
        float max=-10000;
        float min=10000;
        for(int i=0;i<values.size();i++){
            float temp = values.get(i).getY();
            if(temp>max)
                max=temp;
            if(temp<min)
                min=temp;
        }
        // When every reading is zero, each type falls back to a fixed span.
        if(max==0&min==0){
            if(type==1){//紫外线UV
                range[0]=0;
                range[1]=5;
            }
            else if(type==2){//湿度RH
                range[0]=0;
                range[1]=100;
            }
            else if(type==3){//温度TEMP
                range[0]=-10;
                range[1]=40;
            }
            else if(type==4) {//大气压ATM
                range[0] = 0;
                range[1] = 1100;
            }
        }
        else {
            // UV max 8.9 gives 0..10, max 12 gives 0..15, and max 4.2 gives 0..5.
            if (type == 1) {
                if (max <= 5) {
                    range[0] = 0;
                    range[1] = 5;
                } else {
                    range[0] = 0;
                    range[1] = (int) Math.ceil(max / 5) * 5;
                }
                Log.i("DB_Log","DB_L - 紫外线个数 = "+values.size()+", max = " + max + ", min = " + min+", range_min = " + range[0]+", range_max = " + range[1]);
            } else if (type == 2) {
                // Humidity example: min 41.2 gives (int)8.24 * 5 = 40, and max 73.5 gives (14 + 1)
                // * 5 = 75; the results are then clamped to 0..100.
                range[0] = (int) (min / 5) * 5;
                range[1] = ((int) (max / 5) + 1) * 5;
                if (range[0] < 0)
                    range[0] = 0;
                if (range[1] > 100)
                    range[1] = 100;
                Log.i("DB_Log","DB_L - 湿度个数 = "+values.size()+", max = " + max + ", min = " + min+", range_min = " + range[0]+", range_max = " + range[1]);
            } else if (type == 3) {
                // Casting to int truncates toward zero, which rounds positive minimums down but
                // negative ones up, so minimums of zero or below go one band further down.
                // Example: min 17.6 gives 15, min -3.2 gives (0 - 1) * 5 = -5, and min exactly 0
                // gives -5.
                if (min > 0)
                    range[0] = (int) (min / 5) * 5;
                else
                    range[0] = ((int) (min / 5) - 1) * 5;

                // For the top: max 31.2 gives (6 + 1) * 5 = 35, and max -3.2 gives 0, because
                // truncating a negative value already rounds it up.
                if (max < 0)
                    range[1] = (int) (max / 5) * 5;
                else
                    range[1] = ((int) (max / 5) + 1) * 5;
                Log.i("DB_Log","DB_L - 温度个数 = "+values.size()+", max = " + max + ", min = " + min+", range_min = " + range[0]+", range_max = " + range[1]);
            } else if (type == 4) {
                // Pressure example: min 1000.1 gives 1000 and max 1025.3 gives 1030; even max
                // 1025.0 gives 1030, so the top always sits above the maximum.
                range[0] = (int) (min / 5) * 5;
                range[1] = ((int) (max / 5) + 1) * 5;
                Log.i("DB_Log","DB_L - 大气压个数 = "+values.size()+", max = " + max + ", min = " + min+", range_min = " + range[0]+", range_max = " + range[1]);
            }
        }
        return range;
    }

    /**
     * valuesUV is first assigned in initLineUV, so this becomes true once onCreateView has built
     * the charts.
     */
    public boolean getInitState() {
        return valuesUV!=null;//用紫外线valuesUV的初始值
    }

    /**
     * Closes the database and releases the four charts and their data. The chart and data fields
     * are null afterwards, so updateHistory and the swipe handlers must not run until
     * setParameters and onCreateView set them up again.
     */
    public void clear() {
        db.close();
        chart_DB_WeekUV.cancelDataAnimation();
        chart_DB_WeekUV = null;
        data_DB_WeekUV.finish();
        data_DB_WeekUV = null;
        chart_DB_WeekRH.cancelDataAnimation();
        chart_DB_WeekRH = null;
        data_DB_WeekRH.finish();
        data_DB_WeekRH = null;
        chart_DB_WeekTEMP.cancelDataAnimation();
        chart_DB_WeekTEMP = null;
        data_DB_WeekTEMP.finish();
        data_DB_WeekTEMP = null;
        chart_DB_WeekATM.cancelDataAnimation();
        chart_DB_WeekATM = null;
        data_DB_WeekATM.finish();
        data_DB_WeekATM = null;
    }
}
