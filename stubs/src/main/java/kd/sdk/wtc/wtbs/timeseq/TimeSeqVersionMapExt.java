/* Stand-in for the platform SDK's plug-in view of time-sequenced objects by bid (can't be had). */
package kd.sdk.wtc.wtbs.timeseq;

public interface TimeSeqVersionMapExt {

    TimeSeqBoExt getTimSeqBoExt(Long bid);
}
