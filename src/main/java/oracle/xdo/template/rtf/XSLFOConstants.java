package oracle.xdo.template.rtf;

/**
 * Constants shared by the classes that build XSL-FO templates.
 */
public interface XSLFOConstants
{
}
