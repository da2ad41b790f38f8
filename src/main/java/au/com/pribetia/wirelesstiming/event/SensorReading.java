/*
 * Carries one batch of readings from a sensor unit, built by Jackson from named JSON properties.
 * The batch has three parallel value arrays, a trip-flag array and a count of valid readings. The
 * summary methods index sensor1, sensor2, sensor3 and sensorTripped by the same reading index up
 * to nrReadings, so those arrays must line up and hold at least that many entries. toString
 * combines the first tripped index, each sensor's maximum and aligned rows of indexes and values.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

public final class SensorReading extends Message {
    public final String sensorId;
    public final Integer[] sensor1;
    public final Integer[] sensor2;
    public final Integer[] sensor3;

    public final Integer nrReadings;
    public final Integer[] sensorTripped;

    public SensorReading(@JsonProperty("messageId") long messageId,
            @JsonProperty("sensorId") String sensorId,
            @JsonProperty("sensor1") Integer[] sensor1,
            @JsonProperty("sensor2") Integer[] sensor2,
            @JsonProperty("sensor3") Integer[] sensor3,
            @JsonProperty("sensorTripped") Integer[] sensorTripped,
            @JsonProperty("nrReadings") Integer nrReadings) {
        super(messageId, false);
        this.sensorId = sensorId;
        this.sensor1 = sensor1;
        this.sensor2 = sensor2;
        this.sensor3 = sensor3;
        this.nrReadings = nrReadings;
        this.sensorTripped = sensorTripped;
    }

    /**
     * Scans only the first nrReadings flags and returns the first index whose flag is above zero,
     * or -1 if none is. For example, flags [0, 0, 1, 1] give 2.
     */
    private int getFirstSensorTrip() {
        for(int i=0; i<nrReadings; i++) {
            if( sensorTripped[i] > 0 )
                return i;
        }
        return -1;
    }
    
    /**
     * Starts from 0, so an empty array, or one with only negative values, yields 0; for example,
     * [-3, 7, 2] gives 7. It reads the whole array whatever nrReadings is, and it unboxes each
     * entry, so data and its entries must be non-null.
     */
    private static int getMaxSensorValue( Integer[] data ) {
        int result = 0;
        for(int value : data) {
            if( value > result ) {
                result = value;
            }
        }
        return result;
    }
    
    /**
     * Writes each index with the same "%3d, " width that getSensorReadings uses, so the index row
     * lines up above each value row. A length of 3 gives "[  0,   1,   2, ]". A null array returns
     * null, which toString appends as the text null.
     */
    private static String getReadingIndexes( Integer[] data ) {
        if( data == null )
            return null;
        StringBuffer result = new StringBuffer("[");
        for(int i=0; i<data.length; i++) {
            result.append(String.format(Locale.ENGLISH, "%3d, ", i));
        }
        return result.append("]").toString();
    }
    
    private static String getSensorReadings( Integer[] data ) {
        if( data == null )
            return null;
        StringBuffer result = new StringBuffer("[");
        for(Integer i : data) {
            result.append(String.format(Locale.ENGLISH, "%3d, ", i));
        }
        return result.append("]").toString();
    }
    
    @Override
    public Message createDuplicate(long newMessageId) {
        return new SensorReading(newMessageId, sensorId, sensor1, sensor2, sensor3, sensorTripped, nrReadings);
    }

    /**
     * Takes the median of the three sensors at each reading index, then the largest of those
     * medians, with a floor of 0. For example, (10, 50, 12) and (20, 18, 19) give medians 12 and
     * 19, so the result is 19, while getLargestSensorValue returns 50.
     */
    public int getLargestMidPointSensorValue() {
        int result = 0;
        for(int i=0; i<nrReadings; i++ ) {
            int value = middleOfThree(sensor1[i], sensor2[i], sensor3[i]);
            if( value > result ) {
                result = value;
            }
        }
        return result;
    }
    
    /**
     * Comparisons include ties, so for 5, 5, 1 the result is 5.
     */
    private static int middleOfThree(int a, int b, int c) {
        // For 3, 9, 5 both tests fail, and so do the tests on a, so c, 5, is returned.
        if( (a <= b && b <= c) || (c <= b && b <= a))
            return b;
        if( (b <= a && a <= c) || (c <= a && a <= b))
            return a;
        return c;
    }
    
    public int getLargestSensorValue() {
        int s1Max = getMaxSensorValue(sensor1);
        int s2Max = getMaxSensorValue(sensor2);
        int s3Max = getMaxSensorValue(sensor3);
        return Math.max(Math.max(s1Max, s2Max), s3Max);
    }
    
    @Override
    public String toString() {
        int tripIndex = getFirstSensorTrip();
        // When nothing tripped, the trip values print as 0 instead of indexing with -1.
        Integer trip1 = ( tripIndex == -1 ) ? 0 : sensor1[tripIndex];
        Integer trip2 = ( tripIndex == -1 ) ? 0 : sensor2[tripIndex];
        Integer trip3 = ( tripIndex == -1 ) ? 0 : sensor3[tripIndex];
        Integer max1 = getMaxSensorValue(sensor1);
        Integer max2 = getMaxSensorValue(sensor2);
        Integer max3 = getMaxSensorValue(sensor3);
        return new StringBuilder("SensorReading{")
                .append(sensorId).append(", nrReadings=").append(nrReadings)
                .append("\n        tripIndex=")
                    .append(String.format(Locale.ENGLISH, "%3d ", tripIndex))
                    .append( getReadingIndexes(sensorTripped) )
                .append("\n  max1=").append(String.format(Locale.ENGLISH, "%3d ", max1)).append(" trip1=").append(String.format(Locale.ENGLISH, "%3d ", trip1)).append( getSensorReadings(sensor1))
                .append("\n  max2=").append(String.format(Locale.ENGLISH, "%3d ", max2)).append(" trip2=").append(String.format(Locale.ENGLISH, "%3d ", trip2)).append( getSensorReadings(sensor2))
                .append("\n  max3=").append(String.format(Locale.ENGLISH, "%3d ", max3)).append(" trip3=").append(String.format(Locale.ENGLISH, "%3d ", trip3)).append( getSensorReadings(sensor3))
                .append('}').toString();
    }

}
