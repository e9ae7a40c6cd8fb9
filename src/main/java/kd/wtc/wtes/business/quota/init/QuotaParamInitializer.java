/*
 * Loads one category of quota parameters.
 */
package kd.wtc.wtes.business.quota.init;

public interface QuotaParamInitializer {

    String category();

    QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException;
}
