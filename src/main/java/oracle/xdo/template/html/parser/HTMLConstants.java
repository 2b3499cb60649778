/*
 * Shared SGML and HTML lexical constants for the parser: character classes, delimiter strings and
 * lowercase element names. As interface fields they are implicitly public, static and final, so an
 * implementing class can use them unqualified. Several delimiters share a prefix or a value, so a
 * scanner that matches by prefix must try the longer strings first.
 */
package oracle.xdo.template.html.parser;

/*=================================================
 * Constants from the HTML specification
 *
 * Includes:
 *  1. Character Tables
 *  2. Control and delimiter characters
 *  3. Element type names
 *
 */

public interface HTMLConstants
{

  /* Character Tables and Lists (i.e. SGML character classes)
  **------------------------------------------------------------
  ** Delimiters, digits, special separators and quotation
  ** characters
  */

  /* special characters */
  final static char [] SPECIAL  =
                                {'\'','(',')','+',',','-','.','/',  
                                  ':','=','?' };
  /**
   * Both name-character lists hold the same two characters, '.' and '-'.
   */
  final static char [] LCNMCHAR = { '.','-' };
  final static char [] UCNMCHAR = { '.','-' };
  /**
   * RE is the line feed and RS the carriage return, so a CR LF line break arrives as RS followed
   * by RE.
   */
  final static char    RE = '\n';
  final static char    RS = '\r';
  final static char    SEPCHAR = '\t';
  final static char    SPACE = ' ';

  /* Delimiters are special character strings that carry meaning
  ** That is they delineate a part of the document structure (mark-up)
  ** or they delineate a part of the document that should be rendered.
  ** Each delimiter is listed and described below:
  */
  
  final static String COM   = "--";
  /**
   * CRO begins with ERO, so "&#" must be tested before "&", or a numeric character reference is
   * read as an entity reference.
   */
  final static String CRO   = "&#";
  final static String DSC   = "]";
  final static String DSO   = "[";
  final static String ERO   = "&";
  /**
   * ETAGO, MDO and PIO each begin with STAGO, so they must be checked before STAGO when the
   * scanner meets a '<'.
   */
  final static String ETAGO = "</";
  final static String LIT   = "\"";
  final static String LITA  = "'";
  /**
   * MDC, PIC and TAGC are all ">", so the closing character alone does not tell which construct it
   * ends.
   */
  final static String MDC   = ">";
  final static String MDO   = "<!";
  /**
   * MSC starts with DSC, so "]]" must be tested before "]".
   */
  final static String MSC   = "]]";
  final static String NET   = "/";
  final static String PERO  = "%";
  final static String PIC   = ">";
  final static String PIO   = "<?";
  final static String REFC  = ";";
  final static String STAGO = "<";
  final static String TAGC  = ">";
  
  /**
   * Element names are lowercase, so a case-sensitive comparison only matches a tag name that was
   * lowercased first.
   */
  final static String A = "a";
  final static String ABBR = "abbr";
  final static String ACRONYM = "acronym";
  final static String ADDRESS = "address";
  final static String APPLET = "applet";
  final static String AREA = "area";
  final static String B = "b";
  final static String BASE = "base";
  final static String BASEFONT = "basefont";
  final static String BDO = "bdo";
  final static String BIG = "big";
  final static String BLOCKQUOTE = "blockquote";
  final static String BODY = "body";
  final static String BR = "br";
  final static String BUTTON = "button";
  final static String CAPTION = "caption";
  final static String CENTER = "center";
  final static String CITE = "cite";
  final static String CODE = "code";
  final static String COL = "col";
  final static String COLGROUP = "colgroup";
  final static String DD = "dd";
  final static String DEL = "del";
  final static String DFN = "dfn";
  final static String DIR = "dir";
  final static String DIV = "div";
  final static String DL = "dl";
  final static String DT = "dt";
  final static String EM = "em";
  final static String FIELDSET = "fieldset";
  final static String FONT = "font";
  final static String FORM = "form";
  final static String FRAME = "frame";
  final static String FRAMESET = "frameset";
  final static String H1 = "h1";
  final static String H2 = "h2";
  final static String H3 = "h3";
  final static String H4 = "h4";
  final static String H5 = "h5";
  final static String H6 = "h6";
  final static String HEAD = "head";
  final static String HR = "hr";
  final static String HTML = "html";
  final static String I = "i";
  final static String IFRAME = "iframe";
  final static String IMG = "img";
  final static String INPUT = "input";
  final static String INS = "ins";
  final static String ISINDEX = "isindex";
  final static String KBD = "kbd";
  final static String LABEL = "label";
  final static String LEGEND = "legend";
  final static String LI = "li";
  final static String LINK = "link";
  final static String MAP = "map";
  final static String MENU = "menu";
  final static String META = "meta";
  final static String NOFRAMES = "noframes";
  final static String NOSCRIPT = "noscript";
  final static String OBJECT = "object";
  final static String OL = "ol";
  final static String OPTGROUP = "optgroup";
  final static String OPTION = "option";
  final static String P = "p";
  final static String PARAM = "param";
  final static String PRE = "pre";
  final static String Q = "q";
  final static String S = "s";
  final static String SAMP = "samp";
  final static String SCRIPT = "script";
  final static String SELECT = "select";
  final static String SMALL = "small";
  final static String SPAN = "span";
  final static String STRIKE = "strike";
  final static String STRONG = "strong";
  final static String STYLE = "style";
  final static String SUB = "sub";
  final static String SUP = "sup";
  final static String TABLE = "table";
  final static String TBODY = "tbody";
  final static String TD = "td";
  final static String TEXTAREA = "textarea";
  final static String TFOOT = "tfoot";
  final static String TH = "th";
  final static String THEAD = "thead";
  final static String TITLE = "title";
  final static String TR = "tr";
  final static String TT = "tt";
  final static String U = "u";
  final static String UL = "ul";
  final static String VAR = "var";
  /**
   * nobr and wbr, and the ruby annotation elements after them, are not part of the HTML 4.01
   * element set.
   */
  final static String NOBR = "nobr";
  final static String WBR = "wbr";
  final static String RUBY = "ruby";
  final static String RB = "rb";
  final static String RT = "rt";
  final static String RP = "rp";

  // 3rd party
  final static String EMBED = "embed";
  /**
   * noembed holds the content shown where embed is not supported.
   */
  final static String NOEMBED = "noembed";  

  // SVG
  final static String SVG = "svg";

}
