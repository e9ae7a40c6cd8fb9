/*
 * A collaborator that can be told to stop when its line terminates.
 */
package kd.wtc.wtes.business.quota.service;

public interface QuotaTerminable {

    void terminate();
}
