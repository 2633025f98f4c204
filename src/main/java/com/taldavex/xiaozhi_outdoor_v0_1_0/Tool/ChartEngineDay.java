/*
 * Draws four line charts of today's hourly readings (UV, relative humidity, temperature and
 * atmospheric pressure), read from SQLite tables named UV, RH, TEMP and ATM. setParameters must be
 * called first to create the database helper. onCreateView then finds each chart and runs its init
 * method, which reads that table's day = 0 row, builds the line, axes and vertical-only zoom, and
 * fits the y range. updateHistory re-reads the same rows into the existing lists and lines and
 * refits each y range, and clear closes the database and drops the chart objects. getRange turns a
 * day's values into y bounds, and the fields range, maxViewport and currentViewport are shared by
 * all four charts.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0.Tool;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavex.xiaozhi_outdoor_v0_1_0.R;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ChartEngineDay extends Fragment
{
    /**线图表条目*/
    private LineChartView chart_DA_DayUV, chart_DA_DayRH, chart_DA_DayTEMP, chart_DA_DayATM;
    /**
     * Each list holds 25 points, one per entry of hours, with x as the hour from 0 to 24.
     */
    private List<PointValue> valuesUV, valuesRH, valuesTEMP, valuesATM;
    private Line lineUV, lineRH, lineTEMP, lineATM;
    private LineChartData data_DA_DayUV, data_DA_DayRH, data_DA_DayTEMP, data_DA_DayATM;
    private List<Line> linesUV;
    private List<Line> linesRH;
    private List<Line> linesTEMP;
    private List<Line> linesATM;
    /**
     * Shared by the four charts. Each init builds new objects here, so after onCreateView these
     * are the pair handed to the pressure chart, and each update rewrites their top and bottom
     * before passing them to its own chart.
     */
    private Viewport maxViewport, currentViewport;
    /**
     * Built only in initLineUV and reused as the x-axis labels of all four charts, so initLineUV
     * has to run before the other init methods.
     */
    private List<AxisValue> axisValues;
    /**调用的Context*/
    private Context context;
    /**SQL数据库帮助器*/
    private MyDatabaseHelper db;
    /**SQL游标*/
    private Cursor cursor;
    /**X轴的单位*/
    public static final String[] hours = new String[] { "0:00", "", "", "", "4:00", "", "", "","8:00", "", "", "","12:00", "", "", "","16:00", "", "", "","20:00", "", "", "","24:00"};
    /**UV数据*/
    public double[] uv = {0,0,0,0,0,0,0,0,0.5,1.3,5.9,6.2,10.5,12,11,8.4,5.6,2.1,0,0,0,0,0,0,0};
    /**相对湿度数据*/
    public double[] rh = {37,40,35,42,38,46,50,56,70.5,65.3,43.9,55.2,56.5,60,71.2,50.4,55.6,52.1,53,52,61,47,46,40,41};
    /**温度数据*/
    public double[] temp = {17,17.2,16.5,16.9,17,18,18.7,18.9,20.5,21.3,25.9,28.2,30.5,28.9,31.2,30.4,27.6,25.1,23,24.2,19.9,18.8,19,18.3,17.9};
    /**大气压力数据*/
    public double[] atm = {987,1003,1002.5,1006,1001,1021,1012,1008,1006,1005,1005.6,1002.5,1005.3,1004.9,1005.2,1005.5,1006,1007.2,1005.4,1005.6,1002.1,1003,1001.1,1000.9,1001};

    public ChartEngineDay()
    {
        Log.i("CEW_Log","CEW_L - 开启日");
    }

    /**
    * 函数说明 : 配置初参数
    * 输入参数 : Context
    * 输出参数 : null
    */
    public void setParameters(Context mContext)
    {
        context = mContext;
        // db has to be set before onCreateView, because every init and update method queries it
        // through getReadableDatabase.
        db = new MyDatabaseHelper(context,"users.db01",2);
    }

    /**
    * 函数说明 : 清空数据资源
    * 输入参数 : null
    * 输出参数 : null
    */
    public void clear()
    {
        // Dereferences every chart and data field, so onCreateView must have run first; afterwards
        // those fields are null and updateHistory can no longer be called on this instance.
        db.close();

        // Stops any running data animation before the chart reference is dropped, then calls
        // finish() on the chart data.
        chart_DA_DayUV.cancelDataAnimation();
        chart_DA_DayUV = null;
        data_DA_DayUV.finish();
        data_DA_DayUV = null;

        chart_DA_DayRH.cancelDataAnimation();
        chart_DA_DayRH = null;
        data_DA_DayRH.finish();
        data_DA_DayRH = null;

        chart_DA_DayTEMP.cancelDataAnimation();
        chart_DA_DayTEMP = null;
        data_DA_DayTEMP.finish();
        data_DA_DayTEMP = null;

        chart_DA_DayATM.cancelDataAnimation();
        chart_DA_DayATM = null;
        data_DA_DayATM.finish();
        data_DA_DayATM = null;
    }

    /**
    * 函数说明 : 创建图层
    * 输入参数 : LayoutInflater,ViewGroup,Bundle
    * 输出参数 : View
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /* 布局 */
        View rootView = inflater.inflate(R.layout.da_day_line_dependency, container, false);

        // Each chart field is assigned before its init method runs, because the init configures
        // that view directly.
        chart_DA_DayUV = rootView.findViewById(R.id.chart_DA_DayUV);
        initLineUV();/* 线图UV初始化 */

        chart_DA_DayRH = rootView.findViewById(R.id.chart_DA_DayRH);
        initLineRH();

        chart_DA_DayTEMP = rootView.findViewById(R.id.chart_DA_DayTEMP);
        initLineTEMP();

        chart_DA_DayATM = rootView.findViewById(R.id.chart_DA_DayATM);
        initLineATM();

        return rootView;
    }

    /**
    * 函数说明 : 更新历史数据，使得显示界面更新
    * 输入参数 : null
    * 输出参数 : null
    */
    public void updateHistory()
    {
        // Needs onCreateView to have run, since each update refills the lists, lines and viewports
        // built by the init methods.
        updateLineUV();
        updateLineRH();
        updateLineTEMP();
        updateLineATM();

        Log.i("CED_Log","CED_L - 查询日");
    }

    /**
     * Holds the y bounds as {bottom, top}. The UV, temperature and pressure methods replace it
     * with a new array from getRange, while the humidity methods write 0 and 100 into whichever
     * array it currently holds.
     */
    public int[] range = new int[2];
    /**
    * 函数说明 : UV初始化
    * 输入参数 : null
    * 输出参数 : null
    */
    private void initLineUV()
    {
        axisValues = new ArrayList<>();
        valuesUV = new ArrayList<>();
        // Only the first row with day = 0 is read. Columns 2 to 26 hold the 25 hourly values, so
        // point i takes column i + 2.
        cursor = db.getReadableDatabase().rawQuery("select * from UV where day = 0", new String[]{});/*当"day"为0时，即表示今天*/
        cursor.moveToNext();
        for (int i = 0; i < hours.length; i++)
        {
            // Each point's x is the hour index 0 to 24, matching the label positions and the 0 to
            // 24 x span of the viewports.
            valuesUV.add(new PointValue(i, cursor.getFloat(i + 2)));
            // Only every fourth label is non-empty, so the axis shows 0:00, 4:00 and so on up to
            // 24:00 at x = 0, 4, ... 24.
            axisValues.add(new AxisValue(i).setLabel(hours[i]));
        }
        cursor.close();

        //确定当前Y坐标范围
        range = getRange(valuesUV,1);

        lineUV = new Line(valuesUV);
        linesUV = new ArrayList<>();
        lineUV.setColor(Color.WHITE)/* 线条颜色 */
                .setCubic(false)
                .setStrokeWidth(1)
                .setPointRadius(2)
                .setFilled(true)
                .setAreaTransparency(35);
        linesUV.add(lineUV);
        // The chart data keeps the list linesUV, which the update method later clears and refills
        // instead of creating a new list.
        data_DA_DayUV = new LineChartData(linesUV);

        data_DA_DayUV.setAxisXBottom(new Axis(axisValues)/* X轴数据 */
                .setHasLines(true)/* X轴分割线 */
                .setTextColor(Color.WHITE)/* X轴数值颜色 */
                .setTextSize(10)
                .setMaxLabelChars(2));/* X轴最大字符数(即一个label显示几个字符) */

        data_DA_DayUV.setAxisYLeft(new Axis().setHasLines(true)/* Y轴分割线 */
                .setTextColor(Color.WHITE)/* Y轴数值颜色 */
                .setTextSize(10));

        /* 将数值添加到图表 */
        chart_DA_DayUV.setLineChartData(data_DA_DayUV);
        chart_DA_DayUV.setInteractive(true);
        chart_DA_DayUV.setZoomType(ZoomType.VERTICAL);/* 仅可竖直方向缩放 */
        // Zoom works only in the vertical direction and up to five times, so the full 0 to 24 hour
        // span stays on screen.
        chart_DA_DayUV.setMaxZoom(5);

        /* 允许父控件捕捉事件 */
        chart_DA_DayUV.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DA_DayUV.setVisibility(View.VISIBLE);/* 显示图表 */

        /*设置  x轴  y轴坐标的范围*/
        maxViewport = new Viewport(0, range[1], 24, range[0]);
        // Both viewports span x from 0 to 24 and y from range[0] at the bottom to range[1] at the
        // top.
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DA_DayUV.setMaximumViewport(maxViewport);
        chart_DA_DayUV.setCurrentViewport(currentViewport);
    }

    /**
    * 函数说明 : UV更新历史数据
    * 输入参数 : null
    * 输出参数 : null
    */
    private void updateLineUV()
    {
        // Refills the list and line objects created in initLineUV, so that method must have run
        // first; the x-axis labels are not rebuilt.
        valuesUV.clear();
        linesUV.clear();
        cursor = db.getReadableDatabase().rawQuery("select * from UV where day = 0", new String[]{});
        cursor.moveToNext();

        for (int i = 0; i < hours.length; i++)
        {
            valuesUV.add(new PointValue(i, cursor.getFloat(i + 2)));
        }
        cursor.close();

        //确定当前Y坐标范围
        range = getRange(valuesUV,1);

        // The same line gets the refilled values and goes back into the cleared list, which is
        // then set on data_DA_DayUV, the data already attached to chart_DA_DayUV.
        lineUV.setValues(valuesUV);
        linesUV.add(lineUV);

        data_DA_DayUV.setLines(linesUV);

        /*更新  x轴  y轴坐标的范围*/
        maxViewport.top = range[1];
        // maxViewport here is whichever object the last init created, not necessarily the one
        // built in initLineUV; only its top and bottom change, and the x span stays 0 to 24.
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DA_DayUV.setMaximumViewport(maxViewport);
        chart_DA_DayUV.setCurrentViewport(currentViewport);
    }

    /**
    * 函数说明 : 相对湿度初始化
    * 输入参数 : null
    * 输出参数 : null
    */
    private void initLineRH()
    {
        valuesRH = new ArrayList<>();
        // Same query shape as for UV: the first row with day = 0, with the hourly values in
        // columns 2 to 26.
        cursor = db.getReadableDatabase().rawQuery("select * from RH where day = 0", new String[]{});
        cursor.moveToNext();

        for (int i = 0; i < hours.length; i++)
        {
            valuesRH.add(new PointValue(i, cursor.getFloat(i + 2)));
        }
        cursor.close();

        //确定当前Y坐标范围
        range[0] = 0;
        // Humidity uses a fixed 0 to 100 y range instead of getRange, written into the shared
        // range array in place.
        range[1] = 100;

        lineRH = new Line(valuesRH);
        linesRH = new ArrayList<>();
        lineRH.setColor(Color.WHITE)/* 线条颜色 */
                .setCubic(false)
                .setStrokeWidth(1)
                .setPointRadius(2)
                .setFilled(true)
                .setAreaTransparency(35);
        linesRH.add(lineRH);
        data_DA_DayRH = new LineChartData(linesRH);

        data_DA_DayRH.setAxisXBottom(new Axis(axisValues)/* X轴数据 */
                .setHasLines(true)/* X轴分割线 */
                .setTextColor(Color.WHITE)/* X轴数值颜色 */
                .setTextSize(10)
                .setMaxLabelChars(2));/* X轴最大字符数(即一个label显示几个字符) */

        data_DA_DayRH.setAxisYLeft(new Axis().setHasLines(true)/* Y轴分割线 */
                .setTextColor(Color.WHITE)/* Y轴数值颜色 */
                .setTextSize(10));

        /* 将数值添加到图表 */
        chart_DA_DayRH.setLineChartData(data_DA_DayRH);
        chart_DA_DayRH.setInteractive(true);
        chart_DA_DayRH.setZoomType(ZoomType.VERTICAL);/* 仅可竖直方向缩放 */
        chart_DA_DayRH.setMaxZoom(5);

        /* 允许父控件捕捉事件 */
        chart_DA_DayRH.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DA_DayRH.setVisibility(View.VISIBLE);/* 显示图表 */

        /*设置  x轴  y轴坐标的范围*/
        maxViewport = new Viewport(0, range[1], 24, range[0]);
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DA_DayRH.setMaximumViewport(maxViewport);
        chart_DA_DayRH.setCurrentViewport(currentViewport);
    }

    /**
    * 函数说明 : 相对湿度更新历史数据
    * 输入参数 : null
    * 输出参数 : null
    */
    private void updateLineRH()
    {
        valuesRH.clear();
        linesRH.clear();
        cursor = db.getReadableDatabase().rawQuery("select * from RH where day = 0", new String[]{});
        cursor.moveToNext();

        for (int i = 0; i < hours.length; i++)
        {
            valuesRH.add(new PointValue(i, cursor.getFloat(i + 2)));
        }
        cursor.close();

        //确定当前Y坐标范围
        range[0] = 0;
        // Again fixed at 0 to 100, so a refresh never changes the humidity chart's y bounds,
        // whatever the readings.
        range[1] = 100;

        lineRH.setValues(valuesRH);
        linesRH.add(lineRH);

        data_DA_DayRH.setLines(linesRH);

        /*更新  x轴  y轴坐标的范围*/
        maxViewport.top = range[1];
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DA_DayRH.setMaximumViewport(maxViewport);
        chart_DA_DayRH.setCurrentViewport(currentViewport);
    }

    /**
    * 函数说明 : 温度初始化
    * 输入参数 : null
    * 输出参数 : null
    */
    private void initLineTEMP()
    {
        valuesTEMP = new ArrayList<>();
        cursor = db.getReadableDatabase().rawQuery("select * from TEMP where day = 0", new String[]{});
        cursor.moveToNext();

        for (int i = 0; i < hours.length; i++)
        {
            valuesTEMP.add(new PointValue(i, cursor.getFloat(i + 2)));
        }
        cursor.close();

        //确定当前Y坐标范围
        range = getRange(valuesTEMP,3);

        // getRange with 3 rounds both ends outward to multiples of 5; readings from 16.5 to 31.2
        // give a range of 15 to 35.
        lineTEMP = new Line(valuesTEMP);
        linesTEMP = new ArrayList<>();
        lineTEMP.setColor(Color.WHITE)/* 线条颜色 */
                .setCubic(false)
                .setStrokeWidth(1)
                .setPointRadius(2)
                .setFilled(true)
                .setAreaTransparency(35);
        linesTEMP.add(lineTEMP);
        data_DA_DayTEMP = new LineChartData(linesTEMP);

        data_DA_DayTEMP.setAxisXBottom(new Axis(axisValues)/* X轴数据 */
                .setHasLines(true)/* X轴分割线 */
                .setTextColor(Color.WHITE)/* X轴数值颜色 */
                .setTextSize(10)
                .setMaxLabelChars(2));/* X轴最大字符数(即一个label显示几个字符) */

        data_DA_DayTEMP.setAxisYLeft(new Axis().setHasLines(true)/* Y轴分割线 */
                .setTextColor(Color.WHITE)/* Y轴数值颜色 */
                .setTextSize(10));

        /*Y坐标基线*/
        data_DA_DayTEMP.setBaseValue(-100);

        /* 将数值添加到图表 */
        chart_DA_DayTEMP.setLineChartData(data_DA_DayTEMP);
        // The base value of -100 set above makes the filled area run from the line down to y =
        // -100 instead of 0, so the fill still reaches the lower edge when the bottom bound is
        // negative.
        chart_DA_DayTEMP.setInteractive(true);
        chart_DA_DayTEMP.setZoomType(ZoomType.VERTICAL);/* 仅可竖直方向缩放 */
        chart_DA_DayTEMP.setMaxZoom(5);

        /* 允许父控件捕捉事件 */
        chart_DA_DayTEMP.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DA_DayTEMP.setVisibility(View.VISIBLE);/* 显示图表 */

        /*设置  x轴  y轴坐标的范围*/
        maxViewport = new Viewport(0, range[1], 24, range[0]);
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DA_DayTEMP.setMaximumViewport(maxViewport);
        chart_DA_DayTEMP.setCurrentViewport(currentViewport);
    }

    /**
    * 函数说明 : 温度更新历史数据
    * 输入参数 : null
    * 输出参数 : null
    */
    private void updateLineTEMP()
    {
        valuesTEMP.clear();
        linesTEMP.clear();
        cursor = db.getReadableDatabase().rawQuery("select * from TEMP where day = 0", new String[]{});
        // Refilled the same way as the UV update, with the bounds refitted through getRange with
        // 3.
        cursor.moveToNext();

        for (int i = 0; i < hours.length; i++)
        {
            valuesTEMP.add(new PointValue(i, cursor.getFloat(i + 2)));
        }
        cursor.close();

        //确定当前Y坐标范围
        range = getRange(valuesTEMP,3);

        lineTEMP.setValues(valuesTEMP);
        linesTEMP.add(lineTEMP);

        data_DA_DayTEMP.setLines(linesTEMP);

        /*更新  x轴  y轴坐标的范围*/
        maxViewport.top = range[1];
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DA_DayTEMP.setMaximumViewport(maxViewport);
        chart_DA_DayTEMP.setCurrentViewport(currentViewport);
    }

    /**
    * 函数说明 : 大气压力初始化
    * 输入参数 : null
    * 输出参数 : null
    */
    private void initLineATM()
    {
        valuesATM = new ArrayList<>();
        cursor = db.getReadableDatabase().rawQuery("select * from ATM where day = 0", new String[]{});
        cursor.moveToNext();

        for (int i = 0; i < hours.length; i++)
        {
            valuesATM.add(new PointValue(i, cursor.getFloat(i + 2)));
        }
        cursor.close();

        //确定当前Y坐标范围
        range = getRange(valuesATM,4);

        // getRange with 4 keeps the bottom at 0 and puts the top at 1050 when the peak is below
        // 1000, or at 1100 otherwise; a peak of 1021 gives 0 to 1100.
        lineATM = new Line(valuesATM);
        linesATM = new ArrayList<>();
        lineATM.setColor(Color.WHITE)/* 线条颜色 */
                .setCubic(false)
                .setStrokeWidth(1)
                .setPointRadius(2)
                .setFilled(true)
                .setAreaTransparency(35);
        linesATM.add(lineATM);
        data_DA_DayATM = new LineChartData(linesATM);

        data_DA_DayATM.setAxisXBottom(new Axis(axisValues)/* X轴数据 */
                .setHasLines(true)/* X轴分割线 */
                .setTextColor(Color.WHITE)/* X轴数值颜色 */
                .setTextSize(10)
                .setMaxLabelChars(2));/* X轴最大字符数(即一个label显示几个字符) */

        data_DA_DayATM.setAxisYLeft(new Axis().setHasLines(true)/* Y轴分割线 */
                .setTextColor(Color.WHITE)/* Y轴数值颜色 */
                .setTextSize(10));

        /* 将数值添加到图表 */
        chart_DA_DayATM.setLineChartData(data_DA_DayATM);
        chart_DA_DayATM.setInteractive(true);
        chart_DA_DayATM.setZoomType(ZoomType.VERTICAL);/* 仅可竖直方向缩放 */
        chart_DA_DayATM.setMaxZoom(5);

        /* 允许父控件捕捉事件 */
        chart_DA_DayATM.setContainerScrollEnabled(true, ContainerScrollType.VERTICAL);
        chart_DA_DayATM.setVisibility(View.VISIBLE);/* 显示图表 */

        /*设置  x轴  y轴坐标的范围*/
        maxViewport = new Viewport(0, range[1], 24, range[0]);
        currentViewport = new Viewport(0, range[1], 24, range[0]);
        chart_DA_DayATM.setMaximumViewport(maxViewport);
        chart_DA_DayATM.setCurrentViewport(currentViewport);
    }

    /**
    * 函数说明 : 大气压力更新历史数据
    * 输入参数 : null
    * 输出参数 : null
    */
    private void updateLineATM()
    {
        valuesATM.clear();
        linesATM.clear();
        cursor = db.getReadableDatabase().rawQuery("select * from ATM where day = 0", new String[]{});
        cursor.moveToNext();

        for (int i = 0; i < hours.length; i++)
        {
            valuesATM.add(new PointValue(i, cursor.getFloat(i + 2)));
        }
        cursor.close();

        //确定当前Y坐标范围
        range = getRange(valuesATM,4);

        // The pressure line is refreshed the same way as the others; its bounds come from getRange
        // with 4, so only the top switches between 1050 and 1100.
        lineATM.setValues(valuesATM);
        linesATM.add(lineATM);

        data_DA_DayATM.setLines(linesATM);

        /*更新  x轴  y轴坐标的范围*/
        maxViewport.top = range[1];
        maxViewport.bottom = range[0];
        currentViewport.top = range[1];
        currentViewport.bottom = range[0];
        chart_DA_DayATM.setMaximumViewport(maxViewport);
        chart_DA_DayATM.setCurrentViewport(currentViewport);
    }

    /**
     * 函数说明：确定Y轴的范围
     * 输入参数：每日数据，标号（1.UV，2.RH，3.TEMP，4.ATM）
     * 返回参数：范围
     */
    private int[] getRange(List<PointValue> values,int num)
    {
        // Scans every point for its smallest and largest y, then picks {bottom, top} by num (1 UV,
        // 2 humidity, 3 temperature, 4 pressure); any other num leaves {0, 0}.
        int[] range = new int[2];

        /*数组长度 */
        int len = values.size();
        // These starting values let the first point set both extremes; an empty list leaves them
        // at -10000 and 10000, which takes the non-zero branch below.
        float max = -10000;
        float min = 10000;
        for (int i = 0; i < len; i++)
        {
            float temp = values.get(i).getY();
            if (temp > max)
            {
                max = temp;
            }
            if (temp < min)
            {
                min = temp;
            }
        }

        /*全是0 */
        if (max == 0 & min == 0)
        {
            // Reached only when every point is 0, since min is never above max; each quantity then
            // gets a fixed default range.
            if (num == 1)
            {
                range[0] = 0;
                range[1] = 5;
            }
            else if (num == 2)
            {
                range[0] = 0;
                range[1] = 100;
            }
            else if (num == 3)
            {
                range[0] = -10;
                range[1] = 40;
            }
            else if (num == 4)
            {
                range[0] = 0;
                range[1] = 1100;
            }
        }
        /*有效范围 */
        else
        {
            if (num == 1)
            {
                range[0] = 0;
                // Top is 5 when the peak is at most 5, otherwise the peak rounded up to a multiple
                // of 5. For example, a peak of 4.8 gives 0 to 5, 8.9 gives 0 to 10, and 12 gives 0
                // to 15.
                if (max <= 5)
                {
                    range[1] = 5;
                }
                else
                {
                    range[1] = (int) Math.ceil(max / 5) * 5;
                }
            }
            else if (num == 2)
            {
                range[0] = 0;
                // The humidity top steps to the next quarter of 100 above the peak: 20 gives 25,
                // 49.9 gives 50, 71.2 gives 75, and 75 or more gives 100.
                if (max < 25)
                {
                    range[1] = 25;
                }
                else if (max < 50 & max >= 25)
                {
                    range[1] = 50;
                }
                else if (max < 75 & max >= 50)
                {
                    range[1] = 75;
                }
                else
                {
                    range[1] = 100;
                }
            }
            else if (num == 3)
            {
                // The bottom is rounded down to a multiple of 5. Because the int cast truncates
                // toward zero, positive minima use it directly, while zero and negative minima
                // step one multiple further down: 16.5 gives 15, -3.2 gives -5, and 0 gives -5.
                if (min > 0)
                {
                    range[0] = (int) (min / 5) * 5;
                }
                else
                {
                    range[0] = ((int) (min / 5) - 1) * 5;
                }

                // The top is rounded up the same way: 31.2 gives 35, 30 gives 35, and a negative
                // peak of -2 truncates to 0.
                if (max < 0)
                {
                    range[1] = (int) (max / 5) * 5;
                }
                else
                {
                    range[1] = ((int) (max / 5) + 1) * 5;
                }
            }
            else if (num == 4)
            {
                range[0] = 0;
                // Pressure keeps a bottom of 0, so the line sits near the top of the chart; a peak
                // of 987 gives 1050 and 1021 gives 1100.
                if (max < 1000)
                {
                    range[1] = 1050;
                }
                else
                {
                    range[1] = 1100;
                }
            }
        }
        // A new array is returned on every call, so callers that assign it to range replace the
        // shared array rather than editing it.
        return range;
    }
}
