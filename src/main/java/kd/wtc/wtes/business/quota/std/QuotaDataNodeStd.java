/*
 * Read view of a quota data node handed to evaluators.
 */
package kd.wtc.wtes.business.quota.std;

public interface QuotaDataNodeStd {

    Object getMatchedRule();

    boolean isLeaf();
}
