package kd.wtc.wtes.business.billcal;
public interface IBillCalService<T0> {}
