/*
 * Turns a Date into the number of a simulation step inside a fixed scenario window of five-minute
 * steps. The static block sets the window and the step count once, when the class loads.
 * timeToSimStep then clamps any time into that window.
 */
package spade.analysis.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeTranslator {

    private static final SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final long SCENARIO_START_TIME_MS, SCENARIO_FINAL_TIME_MS;
    /**
     * 5 * 60 = 300 seconds; it is multiplied by 1000 wherever it is compared with millisecond
     * times.
     */
    public static final int SIM_STEP_LENGTH_SEC = 5 * 60; // 5 минут в секундах
    
    /**
    *   Число шагов моделирования в сценарии
    */
        
    public static final int SIM_STEP_MAX;
    
    static {
        Date startDt = null, endDt = null;
        try {
            startDt = _sdf.parse("2011-08-11 00:00:00");
            endDt   = _sdf.parse("2011-08-11 23:55:00");
        } catch (ParseException e) {   }
        SCENARIO_START_TIME_MS = startDt.getTime();
        SCENARIO_FINAL_TIME_MS = endDt.getTime();
        // Both ends are counted, so the span divided by the step length, plus one, gives the
        // number of steps. For example, a span of 23 h 55 min is 287 steps of five minutes, so
        // there are 288 steps.
        SIM_STEP_MAX = (int) ((SCENARIO_FINAL_TIME_MS - SCENARIO_START_TIME_MS) / (SIM_STEP_LENGTH_SEC * 1000) + 1);
    }
    
    public static int timeToSimStep(Date dt) {
        long t = dt.getTime();
        // Clamping keeps the result within 0 to SIM_STEP_MAX - 1, even for times outside the
        // scenario.
        if (t < SCENARIO_START_TIME_MS)
            t = SCENARIO_START_TIME_MS;
        if (t > SCENARIO_FINAL_TIME_MS)
            t = SCENARIO_FINAL_TIME_MS;
        // Integer division rounds down, so a time 7 minutes after the start gives step 1.
        return ((int) ((t - SCENARIO_START_TIME_MS) / (SIM_STEP_LENGTH_SEC * 1000)));
    }
    
}
