package oracle.xdo.template.mobile.dms.formula.util;

/**
 * The type of the formula message bundles.
 */
public interface ResourcesKeys {
}
