package au.com.pribetia.wirelesstiming.event;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The sensor reading's midpoint value, which one outlying sensor must not raise. */
public class SensorReadingTest {

    @Test
    public void oneHighSensorBesideTwoEqualOnesIsNotTheMidpoint() {
        SensorReading reading = new SensorReading(1, "gate", new Integer[] {5, 3}, new Integer[] {5, 3},
                new Integer[] {90, 3}, new Integer[] {0, 0}, 2);
        // The first values are 5, 5 and 90: their midpoint is 5, while the largest, 90, must not
        // win.
        assertEquals(5, reading.getLargestMidPointSensorValue());
    }
}
