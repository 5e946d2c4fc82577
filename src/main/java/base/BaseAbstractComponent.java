package base;

import a5.i0_2;
import a5.p_2;

/**
 * Adds no members; it only joins i0_2 with p_2.
 */
public abstract class BaseAbstractComponent extends i0_2 implements p_2 {

}
