/*
 * Hands out ids for the quota records a line creates.
 */
package kd.wtc.wtes.business.quota.service;

public interface QuotaIdService {

    long genLongId();
}
