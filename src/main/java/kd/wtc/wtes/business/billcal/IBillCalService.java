/*
 * Calculation of one approved bill: returns the bill results computed from its days.
 */
package kd.wtc.wtes.business.billcal;

import java.util.List;

import kd.wtc.wtes.common.lang.WtesBizException;

public interface IBillCalService<T> {

    List<T> calBillAugmentation(T bill) throws WtesBizException;
}
