/*
 * Defines 42 named int constants, all distinct and lying between 2130903085 and 2130903876, none
 * equal to a value in the sibling id classes. As static final ints with constant initializers they
 * are compile-time constants, so each reader gets the value inlined and can use it as a switch
 * case label. An edited value reaches only the classes recompiled afterwards.
 */
package app.res.styleable.ids;

/**
 * No constructor is declared, so Java supplies a public no-argument one; an instance carries no
 * state, and the fields are read through the class name.
 */
public final class ArrayIds {
    public static final int arrayId01 = 2130903778;
    public static final int arrayId02 = 2130903229;
    public static final int arrayId03 = 2130903816;
    public static final int arrayId04 = 2130903754;
    public static final int arrayId05 = 2130903798;
    public static final int arrayId06 = 2130903732;
    public static final int arrayId07 = 2130903111;
    public static final int arrayId08 = 2130903572;
    public static final int arrayId09 = 2130903584;
    public static final int arrayId10 = 2130903220;
    public static final int arrayId11 = 2130903813;
    public static final int arrayId12 = 2130903735;
    public static final int arrayId13 = 2130903581;
    public static final int arrayId14 = 2130903619;
    public static final int arrayId15 = 2130903133;
    public static final int arrayId16 = 2130903876;
    public static final int arrayId17 = 2130903714;
    public static final int arrayId18 = 2130903217;
    /**
     * arrayId19 is 2130903216, one below arrayId18, so the numeric suffixes do not follow value
     * order; never derive one constant from another by adding an offset.
     */
    public static final int arrayId19 = 2130903216;
    public static final int arrayId20 = 2130903225;
    public static final int arrayId21 = 2130903085;
    public static final int arrayId22 = 2130903446;
    public static final int arrayId23 = 2130903734;
    public static final int arrayId24 = 2130903571;
    public static final int arrayId25 = 2130903850;
    public static final int arrayId26 = 2130903170;
    public static final int arrayId27 = 2130903135;
    public static final int arrayId28 = 2130903196;
    public static final int arrayId29 = 2130903583;
    public static final int arrayId30 = 2130903181;
    public static final int arrayId31 = 2130903132;
    public static final int arrayId32 = 2130903326;
    public static final int arrayId33 = 2130903368;
    public static final int arrayId34 = 2130903736;
    public static final int arrayId35 = 2130903091;
    public static final int arrayId36 = 2130903354;
    public static final int arrayId37 = 2130903733;
    public static final int arrayId38 = 2130903672;
    public static final int arrayId39 = 2130903232;
    public static final int arrayId40 = 2130903327;
    public static final int arrayId41 = 2130903324;
    public static final int arrayId42 = 2130903226;
}
