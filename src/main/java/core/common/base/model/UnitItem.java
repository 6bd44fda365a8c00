package core.common.base.model;

/**
 * A unit of the textbook texts.
 */
public class UnitItem {
}
