/*
 * Stand-in for the second copy of the maker's XML parser: the same DOM
 * parser as oracle.xml.parser.v2.DOMParser.
 */
package oracle.xdo11g.parser.v2;

public class DOMParser extends oracle.xml.parser.v2.DOMParser
{
}
