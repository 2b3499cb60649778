package oracle.xdo.template.fo.elements;

import java.io.Serializable;

/**
 * Stand-in for the base of the FO layout engine's formatting objects, a renderer that is not
 * rebuilt.
 */
public class FOObject implements Serializable
{
}
