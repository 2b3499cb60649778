/*
 * Supplies Vietnamese error-message patterns to Java's ResourceBundle lookup, keyed by names such
 * as PARSE_ERROR and ILLEGAL_ARG, with one plain label for a crosstab preview. Each pattern is a
 * MessageFormat string whose numbered placeholders take the operator or function name, the formula
 * text and details. main prints English versions of several patterns, formatted with sample
 * arguments, then formats two UNMATCHED_PAIR messages through MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_vi
  extends ListResourceBundle
    implements ResourcesKeys{



    /**
     * Hands ListResourceBundle the shared static table itself rather than a copy; the base class
     * builds its key lookup from these rows.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    /**
     * Rows pair a key with a pattern. Doubled single quotes print one literal quote around an
     * argument. In a choice subformat, a chosen branch that contains braces is formatted again
     * with the same arguments, so {4} and {5} inside a branch are filled in.
     */
    static final Object[][] contents = {
       {
         "PARSE_ERROR",
         "\n"+
         "L\u00f4\u0303i:  T\u01b0\u0300 kho\u0301a kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323 ''{0}'' trong ''{1}''\n"
       },
 
       {
         "INVALID_VAR",
         "\n"+
         "L\u00f4\u0303i:  Bi\u00ea\u0301n kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323 ''{0}'' trong ''{1}''\n"+
         "\tChi ti\u00ea\u0301t \n"+
         "{2}\n"
       },
 
  
      {
         "UNMATCHED_PAIR",
         "\nL\u00f4\u0303i: " + " ''{0}'' kh\u00f4ng kh\u01a1\u0301p trong ''{1}'' \n"+
         "\t''{2}''" + " d\u01b0\u0323 ki\u00ea\u0301n kh\u01a1\u0301p v\u01a1\u0301i ''{0}''.\n"
       },

     {
         "INVALID_OPERAND",
         "\n"+
         "L\u00f4\u0303i:  Toa\u0301n t\u01b0\u0309 ''{0}'' trong ''{1}'' \n" +
         "\t{2, choice, "+
         "0# S\u00f4\u0301 toa\u0301n ha\u0323ng: {3}\n\tS\u00f4\u0301 l\u01b0\u01a1\u0323ng d\u01b0\u0323 ki\u00ea\u0301n: {4}\n"+
         "|1# Loa\u0323i toa\u0301n ha\u0323ng: {3}\n\tLoa\u0323i d\u01b0\u0323 ki\u00ea\u0301n: {4}\n"+
         "|2# Loa\u0323i toa\u0301n ha\u0323ng: {3}, {4}\n\tLoa\u0323i d\u01b0\u0323 ki\u00ea\u0301n: {5}, {6}\n"+
         "|3#"+
         "\n}"
       },
 
       {
         "ILLEGAL_ARG",
         "\n"+
         "L\u00f4\u0303i:  Ch\u01b0\u0301c n\u0103ng ''{0}'' trong ''{1}'' \n"+
         "\tS\u00f4\u0301 \u0111\u00f4\u0301i s\u00f4\u0301: {2} \n"+
         "\tS\u00f4\u0301 l\u01b0\u01a1\u0323ng d\u01b0\u0323 ki\u00ea\u0301n: {3, choice, "+
         "0#{4}|1#{4} \u0111\u00ea\u0301n {5}|1<{4}+ }\n"
       },
 
       {
         "INVALID_ARG",
         "\n"+
         "L\u00f4\u0303i:  Ch\u01b0\u0301c n\u0103ng ''{0}'' trong ''{1}'' \n"+
         "\tLoa\u0323i \u0111\u00f4\u0301i s\u00f4\u0301: ''{2}''\n"+
         "\tLoa\u0323i d\u01b0\u0323 ki\u00ea\u0301n: ''{3}'' ta\u0323i vi\u0323 tri\u0301 {4}.\n"
       },
 
       {
         "ILLEGAL_INDEX",
         "\n"+
         "L\u00f4\u0303i:  Ch\u01b0\u0301c n\u0103ng ''{0}'' trong ''{1}'' \n"+
         "\tChi\u0309 s\u00f4\u0301 kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323: {2}\n"+
         "\t     D\u01b0\u0323 ki\u00ea\u0301n: {3, choice, "+
         "0#{4}|1#{4} \u0111\u00ea\u0301n {5}|1<{4}+ }\n"
       },
 
       {
         "EVAL_ERROR",
         "\n"+
         "L\u00f4\u0303i:  \u0110a\u0301nh gia\u0301 ''{0}'' trong ''{1}'' kh\u00f4ng tha\u0300nh c\u00f4ng.\n "
       },
     {"CROSSTAB_PREVIEW_SUMMARY", "Xem tr\u01b0\u01a1\u0301c ba\u0309ng tru\u0323"},
   };
    
    // Prints sample formatted error messages.
    public static void main(String[] argv){
        String ftxt = " * 7";
    // Mirrors INVALID_OPERAND without its type-count branches: {2} picks the branch, 0 for operand
    // counts and 1 for operand types.
    String p = 
   "\n"+
"Error:  Operator ''{0}'' in ''{1}'' \n"+
"\t{2, choice, "+
"0# Operand count: {3}\n\tExpected count: {4}"+
"|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}"+
"\n}"
    ;

    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n"+
  "\tArgument count: {2} \n"+
"\tExpected count: {3, choice, "+
 "0#{4}|1#{4} to {5}|1<{4}+ }\n";

 String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n"+
  "\tArgument type: ''{2}''\n"+
"\tExpected type: ''{3}'' at position {4}.\n";
// {2}=0 takes the count branch, printing "Operand count: 1" and "Expected count: 2".
System.out.println(MessageFormat.format(p, "*",  ftxt, 0, 1, 2));

        String ftxt2 = " \"txt\" * 7";
    // {2}=1 takes the types branch: operand types TEXT, NUMBER against expected NUMBER, NUMBER.
    System.out.println(MessageFormat.format(p, "*",  ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));
        String f1txt = "LOCATE()";
        
        // {3}=2 is above 1, so the "1<" branch prints "Expected count: 2+".
        System.out.println(MessageFormat.format(f1, "LOCATE",  f1txt, 1, 2, 2));

        String f2txt = "SUM({DEPARTMENT_NAME})";
            
        // Prints argument type 'TEXT' against expected 'NUMBER' at position 1.
        System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));

  String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";  
  String f3txt2 = "3 * (5-1";
  // Arguments fill UNMATCHED_PAIR's {0}, {1} and {2}: CASE opens, f3txt is the formula and END is
  // the expected partner.
  System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
  // f3txt2 never closes its parenthesis, so "(" is reported with ")" expected.
  System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
    }
}
