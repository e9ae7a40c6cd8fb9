/*
 * Empty class with no fields or methods.
 */
package kd.wtc.wtes.business.core.scheme;
public class ITieSchemeService {}
