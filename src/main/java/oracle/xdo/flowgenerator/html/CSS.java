package oracle.xdo.flowgenerator.html;

/**
 * The style sheet of the HTML document.  The paragraph and list renders only hand it on: its
 * rules are written by the HTML generator, which is not rebuilt.
 */
public class CSS
{
}
