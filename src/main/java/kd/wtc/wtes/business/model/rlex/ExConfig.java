/*
 * An empty class in the rlex package, with no fields or methods.
 */
package kd.wtc.wtes.business.model.rlex;
public class ExConfig {}
