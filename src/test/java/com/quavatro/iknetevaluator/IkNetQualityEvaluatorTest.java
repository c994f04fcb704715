package com.quavatro.iknetevaluator;

import static org.junit.Assert.assertEquals;

import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IkNetQualityEvaluatorTest {

    private static NetQualityReport fed(double... rtts) {
        IkNetQualityEvaluator evaluator = new IkNetQualityEvaluator();
        for (double rtt : rtts) {
            evaluator.updateRttReport(new TcpRttReport(rtt));
        }
        return evaluator.getNetQuality();
    }

    @Test
    public void theScoresFollowTheTimingsFed() {
        assertEquals("unknown", fed().getNetQualityString());
        NetQualityReport fast = fed(40, 60, 50);
        assertEquals(100, fast.delayScore);
        assertEquals("excellent", fast.getNetQualityString());
        // mean 1550 ms: half way to 3000; a spread of 1450 around it
        NetQualityReport slow = fed(100, 3000);
        assertEquals(50, slow.delayScore);
        assertEquals(6, slow.stabilityScore);
        assertEquals("poor", slow.getNetQualityString());
        // a 10 s timeout sinks the delay; a zero rtt and an empty HTTP answer are dropped
        NetQualityReport timeout = fed(10000, 0);
        assertEquals(0, timeout.delayScore);
        assertEquals(100, timeout.stabilityScore);

        IkNetQualityEvaluator evaluator = new IkNetQualityEvaluator();
        evaluator.updateRttReport(new HttpRttReport(80, 0, 900));
        assertEquals(100, evaluator.getLocalCongestionScore());
        evaluator = new IkNetQualityEvaluator();
        evaluator.updateRttReport(new HttpRttReport(80, 2, 250));
        assertEquals(75, evaluator.getLocalCongestionScore());
    }
}
