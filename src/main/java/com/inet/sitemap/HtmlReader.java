/*
 * Pulls a small set of HTML items from a character stream: text runs, the tags a and meta, and the
 * attributes href, http-equiv and content, decoding character references along the way. All
 * reading goes through a BufferedReader over a PushbackReader. Methods peek by calling mark(100),
 * reading a character and calling reset, so each one leaves the stream on the first character it
 * did not consume. The caller drives the order: skipToNextTag leaves '<' next, readTag reads the
 * name, then readTagAttribut is called repeatedly until it returns ENDTAG, with each call followed
 * by readTagAttributString or skipTagAttributValue, and readText is used between tags. The scratch
 * buffers are instance state, so calls on one instance must not overlap.
 */
package com.inet.sitemap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public final class HtmlReader {

    /**
     * Every read, mark and reset goes through this buffered layer, and its mark is what lets
     * methods look at one character and give it back.
     */
    private Reader htmlReader;
    /** The stream under htmlReader. eof() looks one character ahead on it. */
    private PushbackReader input;
    /**
     * Scratch buffer for readText, readTag, readTagAttribut and readTagAttributString. Each clears
     * it first and returns a new String, so its contents do not last past the next call.
     */
    private StringBuffer buf = new StringBuffer();
    /**
     * Separate scratch buffer for a reference name in readQuotedChar, which runs while buf still
     * holds partly read text or an attribute value.
     */
    private StringBuffer buf2 = new StringBuffer();
    
    /**
     * Tag ids returned by readTag; unknown tag names give 0.
     */
    public final static short A = 1;
    public final static short META = 2;
    /**
     * Attribute ids returned by readTagAttribut; ENDTAG also means that '>' was reached and
     * consumed.
     */
    public final static short ENDTAG = 100;
    public final static short HREF = 101;
    public final static short HTTP_EQUIV = 102;
    public final static short CONTENT = 103;
    
    /**
     * All three maps are built with 0 as their null value, so get returns 0 for a missing key and
     * put rejects 0 as a value.
     */
    private final static StringIntMap tags = new StringIntMap(0);
    private final static StringIntMap attributs = new StringIntMap(0);
    private final static StringIntMap htmlChars = new StringIntMap(0);
    static{
        tags.put("a", A);
        tags.put("meta", META);
        
        attributs.put(">", ENDTAG);
        attributs.put("href",  HREF);
        attributs.put("http-equiv", HTTP_EQUIV);
        attributs.put("content", CONTENT);
        
        // htmlChars
            htmlChars.put("quot", 34);
            htmlChars.put("amp", 38);
            htmlChars.put("lt", 60);
            htmlChars.put("gt", 62);
            htmlChars.put("nbsp", 160);
            htmlChars.put("iexcl", 161);
            htmlChars.put("cent", 162);
            htmlChars.put("pound", 163);
            htmlChars.put("curren", 164);
            htmlChars.put("yen", 165);
            htmlChars.put("brvbar", 166);
            htmlChars.put("sect", 167);
            htmlChars.put("uml", 168);
            htmlChars.put("copy", 169);
            htmlChars.put("ordf", 170);
            htmlChars.put("laquo", 171);
            htmlChars.put("not", 172);
            htmlChars.put("shy", 173);
            htmlChars.put("reg", 174);
            htmlChars.put("macr", 175);
            htmlChars.put("deg", 176);
            htmlChars.put("plusmn", 177);
            htmlChars.put("sup2", 178);
            htmlChars.put("sup3", 179);
            htmlChars.put("acute", 180);
            htmlChars.put("micro", 181);
            htmlChars.put("para", 182);
            htmlChars.put("middot", 183);
            htmlChars.put("cedil", 184);
            htmlChars.put("sup1", 185);
            htmlChars.put("ordm", 186);
            htmlChars.put("raquo", 187);
            htmlChars.put("frac14", 188);
            htmlChars.put("frac12", 189);
            htmlChars.put("frac34", 190);
            htmlChars.put("iquest", 191);
            // Entity names are case sensitive because readQuotedChar looks them up exactly as
            // read, so "Agrave" and "agrave" are separate keys with different code points.
            htmlChars.put("Agrave", 192);
            htmlChars.put("Aacute", 193);
            htmlChars.put("Acirc", 194);
            htmlChars.put("Atilde", 195);
            htmlChars.put("Auml", 196);
            htmlChars.put("Aring", 197);
            htmlChars.put("AElig", 198);
            htmlChars.put("Ccedil", 199);
            htmlChars.put("Egrave", 200);
            htmlChars.put("Eacute", 201);
            htmlChars.put("Ecirc", 202);
            htmlChars.put("Euml", 203);
            htmlChars.put("Igrave", 204);
            htmlChars.put("Iacute", 205);
            htmlChars.put("Icirc", 206);
            htmlChars.put("Iuml", 207);
            htmlChars.put("ETH", 208);
            htmlChars.put("Ntilde", 209);
            htmlChars.put("Ograve", 210);
            htmlChars.put("Oacute", 211);
            htmlChars.put("Ocirc", 212);
            htmlChars.put("Otilde", 213);
            htmlChars.put("Ouml", 214);
            htmlChars.put("times", 215);
            htmlChars.put("Oslash", 216);
            htmlChars.put("Ugrave", 217);
            htmlChars.put("Uacute", 218);
            htmlChars.put("Ucirc", 219);
            htmlChars.put("Uuml", 220);
            htmlChars.put("Yacute", 221);
            htmlChars.put("THORN", 222);
            htmlChars.put("szlig", 223);
            htmlChars.put("agrave", 224);
            htmlChars.put("aacute", 225);
            htmlChars.put("acirc", 226);
            htmlChars.put("atilde", 227);
            htmlChars.put("auml", 228);
            htmlChars.put("aring", 229);
            htmlChars.put("aelig", 230);
            htmlChars.put("ccedil", 231);
            htmlChars.put("egrave", 232);
            htmlChars.put("eacute", 233);
            htmlChars.put("ecirc", 234);
            htmlChars.put("euml", 235);
            htmlChars.put("igrave", 236);
            htmlChars.put("iacute", 237);
            htmlChars.put("icirc", 238);
            htmlChars.put("iuml", 239);
            htmlChars.put("eth", 240);
            htmlChars.put("ntilde", 241);
            htmlChars.put("ograve", 242);
            htmlChars.put("oacute", 243);
            htmlChars.put("ocirc", 244);
            htmlChars.put("otilde", 245);
            htmlChars.put("ouml", 246);
            htmlChars.put("divide", 247);
            htmlChars.put("oslash", 248);
            htmlChars.put("ugrave", 249);
            htmlChars.put("uacute", 250);
            htmlChars.put("ucirc", 251);
            htmlChars.put("uuml", 252);
            htmlChars.put("yacute", 253);
            htmlChars.put("thorn", 254);
            htmlChars.put("yuml", 255);
            
            htmlChars.put("Alpha", 913);
            htmlChars.put("alpha", 945);
            htmlChars.put("Beta", 914);
            htmlChars.put("beta", 946);
            htmlChars.put("Gamma", 915);
            htmlChars.put("gamma", 947);
            htmlChars.put("Delta", 916);
            htmlChars.put("delta", 948);
            htmlChars.put("Epsilon", 917);
            htmlChars.put("epsilon", 949);
            htmlChars.put("Zeta", 918);
            htmlChars.put("zeta", 950);
            htmlChars.put("Eta", 919);
            htmlChars.put("eta", 951);
            htmlChars.put("Theta", 920);
            htmlChars.put("theta", 952);
            htmlChars.put("Iota", 921);
            htmlChars.put("iota", 953);
            htmlChars.put("Kappa", 922);
            htmlChars.put("kappa", 954);
            htmlChars.put("Lambda", 923);
            htmlChars.put("lambda", 955);
            htmlChars.put("Mu", 924);
            htmlChars.put("mu", 956);
            htmlChars.put("Nu", 925);
            htmlChars.put("nu", 957);
            htmlChars.put("Xi", 926);
            htmlChars.put("xi", 958);
            htmlChars.put("Omicron", 927);
            htmlChars.put("omicron", 959);
            htmlChars.put("Pi", 928);
            htmlChars.put("pi", 960);
            htmlChars.put("Rho", 929);
            htmlChars.put("rho", 961);
            htmlChars.put("Sigma", 931);
            htmlChars.put("sigmaf", 962);
            htmlChars.put("sigma", 963);
            htmlChars.put("Tau", 932);
            htmlChars.put("tau", 964);
            htmlChars.put("Upsilon", 933);
            htmlChars.put("upsilon", 965);
            htmlChars.put("Phi", 934);
            htmlChars.put("phi", 966);
            htmlChars.put("Chi", 935);
            htmlChars.put("chi", 967);
            htmlChars.put("Psi", 936);
            htmlChars.put("psi", 968);
            htmlChars.put("Omega", 937);
            htmlChars.put("omega", 969);
            htmlChars.put("thetasym", 977);
            htmlChars.put("upsih", 978);
            htmlChars.put("piv", 982);
            
            htmlChars.put("forall", 8704);
            htmlChars.put("part", 8706);
            htmlChars.put("exist", 8707);
            htmlChars.put("empty", 8709);
            htmlChars.put("nabla", 8711);
            htmlChars.put("isin", 8712);
            htmlChars.put("notin", 8713);
            htmlChars.put("ni", 8715);
            htmlChars.put("prod", 8719);
            htmlChars.put("sum", 8721);
            htmlChars.put("minus", 8722);
            htmlChars.put("lowast", 8727);
            htmlChars.put("radic", 8730);
            htmlChars.put("prop", 8733);
            htmlChars.put("infin", 8734);
            htmlChars.put("ang", 8736);
            htmlChars.put("and", 8743);
            htmlChars.put("or", 8744);
            htmlChars.put("cap", 8745);
            htmlChars.put("cup", 8746);
            htmlChars.put("int", 8747);
            htmlChars.put("there4", 8756);
            htmlChars.put("sim", 8764);
            htmlChars.put("cong", 8773);
            htmlChars.put("asymp", 8776);
            htmlChars.put("ne", 8800);
            htmlChars.put("equiv", 8801);
            htmlChars.put("le", 8804);
            htmlChars.put("ge", 8805);
            htmlChars.put("sub", 8834);
            htmlChars.put("sup", 8835);
            htmlChars.put("nsub", 8836);
            htmlChars.put("sube", 8838);
            htmlChars.put("supe", 8839);
            htmlChars.put("oplus", 8853);
            htmlChars.put("otimes", 8855);
            htmlChars.put("perp", 8869);
            htmlChars.put("sdot", 8901);
            htmlChars.put("loz", 9674);
            htmlChars.put("lceil", 8968);
            htmlChars.put("rceil", 8969);
            htmlChars.put("lfloor", 8970);
            htmlChars.put("rfloor", 8971);
            htmlChars.put("lang", 9001);
            htmlChars.put("rang", 9002);
            htmlChars.put("larr", 8592);
            htmlChars.put("uarr", 8593);
            htmlChars.put("rarr", 8594);
            htmlChars.put("darr", 8595);
            htmlChars.put("harr", 8596);
            htmlChars.put("crarr", 8629);
            htmlChars.put("lArr", 8656);
            htmlChars.put("uArr", 8657);
            htmlChars.put("rArr", 8658);
            htmlChars.put("dArr", 8659);
            htmlChars.put("hArr", 8660);
            
            htmlChars.put("bull", 8226);
            htmlChars.put("hellip", 8230);
            htmlChars.put("prime", 8242);
            htmlChars.put("oline", 8254);
            htmlChars.put("frasl", 8260);
            htmlChars.put("weierp", 8472);
            htmlChars.put("image", 8465);
            htmlChars.put("real", 8476);
            htmlChars.put("trade", 8482);
            htmlChars.put("euro", 8364);
            htmlChars.put("alefsym", 8501);
            htmlChars.put("spades", 9824);
            htmlChars.put("clubs", 9827);
            htmlChars.put("hearts", 9829);
            htmlChars.put("diams", 9830);
            
            htmlChars.put("ensp", 8194);
            htmlChars.put("emsp", 8195);
            htmlChars.put("thinsp", 8201);
            htmlChars.put("zwnj", 8204);
            htmlChars.put("zwj", 8205);
            htmlChars.put("lrm", 8206);
            htmlChars.put("rlm", 8207);
            htmlChars.put("ndash", 8211);
            htmlChars.put("mdash", 8212);
            htmlChars.put("lsquo", 8216);
            htmlChars.put("rsquo", 8217);
            htmlChars.put("sbquo", 8218);
            htmlChars.put("ldquo", 8220);
            htmlChars.put("rdquo", 8221);
            htmlChars.put("bdquo", 8222);
            htmlChars.put("dagger", 8224);
            htmlChars.put("Dagger", 8225);
            htmlChars.put("permil", 8240);
            htmlChars.put("lsaquo", 8249);
            htmlChars.put("rsaquo", 8250);   
    }

    /**
     * The PushbackReader has the default one-character pushback, which is all eof() needs; input
     * keeps a handle on this lower layer so a character can be pushed back beneath the buffer.
     */
    public HtmlReader(InputStreamReader reader) throws UnsupportedEncodingException {
        this.htmlReader = new BufferedReader(input = new PushbackReader(reader));
    }
    
    /**
     * True only at the end of the stream. While nothing is buffered it waits for the next
     * character and pushes it back under htmlReader, so a mark on htmlReader stays.
     */
    public final boolean eof()throws IOException {
        // A ready buffer has at least one character available, so no blocking read is needed.
        if (htmlReader.ready()) return false;
        int c = input.read();
        if (c < 0) return true;
        input.unread(c);
        return false;
    }
    
    /**
     * Called right after '&' has been consumed. Reads at most 10 characters up to ';' and decodes
     * a decimal, hex or named reference: "&#65;", "&#x41;" and "&amp;" give 'A', 'A' and '&'. On
     * an unknown name or unparsable number the stream goes back to just after '&' and '&' itself
     * is returned, so the rest is read again as plain text.
     */
    private final char readQuotedChar() throws IOException {
        // 0 while reading a name, 1 after a leading '#', 2 after "#x".
        int quotDiff = 0;
        // The limit of 100 covers the longest read here: '#', 'x' and 10 more characters, 12 in
        // all, so reset still works.
        htmlReader.mark(100);
        buf2.setLength(0);
        try{
            // The '#' and 'x' markers are not appended, so they do not count toward the 10.
            each: while(buf2.length() < 10 && !eof()) {
                char c = (char)htmlReader.read();
                switch (c) {
                    // 'x' directly after '#' selects hex. In any other position it is an ordinary
                    // character of the name.
                    case 'x': {
                        if (quotDiff == 1 && buf2.length() == 0) {
                            quotDiff = 2;
                            continue each;
                        }
                    } break;
                    case '#': {
                        if (quotDiff == 0 && buf2.length() == 0) {
                            quotDiff = 1;
                            continue each;
                        }
                    } break;
                    // The ';' is consumed but not stored, so on success the stream resumes after
                    // it.
                    case ';': break each;
                }
                buf2.append(c);
            }
            // evaluated on ';', at end of stream or after 10 characters
            String b = buf2.toString();
            // Example: "#x41" ends with quotDiff 2 and b equal to "41", which parses as 65, the
            // char 'A'. A NumberFormatException from either parse is caught below and leads to the
            // reset.
            switch (quotDiff) {
                case 1: return (char)Integer.parseInt(b);
                case 2: return (char)Integer.parseInt(b, 16);
                default: {
                    // An unknown name gives the map's null value 0, which falls through to the
                    // reset.
                    char c = (char)htmlChars.get(b);
                    if (c != 0)
                        return c;
                }
            }
        }catch(Throwable th){}
        htmlReader.reset();
        return '&'; 
    }
    
    /**
     * Reads character data up to, but not including, the next '<' or end of stream, decodes
     * references, and returns null if nothing was collected. With allWhiteSpaces false, '\n', '\r'
     * and '\t' are dropped and each run of spaces becomes one space, so "a \n  b" yields "a b".
     * With true, every whitespace character is kept.
     */
    String readText(boolean allWhiteSpaces) throws IOException {
        buf.setLength(0);
        boolean lastWhiteSpace = false;
        each: while(!eof()) {
            // The mark is set before each character so that a '<' can be pushed back for readTag.
            htmlReader.mark(100);
            char c = (char)htmlReader.read();
            switch (c) {
                case '\n':
                case '\r':
                // These skip the update of lastWhiteSpace, so a dropped newline between spaces
                // does not break up the run of spaces.
                case '\t': if(allWhiteSpaces) buf.append(c); continue each;
                case ' ': {
                    if (!allWhiteSpaces && lastWhiteSpace) continue each;
                    lastWhiteSpace = true;
                    buf.append(c);
                } continue each;
                case '<': htmlReader.reset(); break each;
                // The decoded character, or '&' itself, is appended below like an ordinary
                // character and clears lastWhiteSpace. A decoded no-break space is not ' ' and is
                // never collapsed.
                case '&': {
                    c = readQuotedChar();
                } break;
            }
            lastWhiteSpace = false;
            buf.append(c);
        }
        if(buf.length()==0) return null;   
        return buf.toString();
    }

   /**
    * Expects '<' as the next character and returns -1 at end of stream or when some other
    * character is there, which is then consumed. It sets isEndTag[0] for "</", so the array needs
    * at least one slot, and returns the id from tags, or 0 for an unknown name. The stream is left
    * at the first character after the name.
    */
   public short readTag(boolean[] isEndTag) throws IOException {
         if (eof()) return -1;
         if (htmlReader.read() != '<') return -1;
         htmlReader.mark(100);
         // An optional '/' is consumed; any other character is given back as the first character
         // of the name.
         if (htmlReader.read() == '/') {
             isEndTag[0] = true;
         } else {
             isEndTag[0] = false;
             htmlReader.reset();
         }
         // read tag name
         buf.setLength(0);
         each: while (!eof()) {
             htmlReader.mark(100);
             char c = (char)htmlReader.read();
             // The name ends at any character below '0' or between '9' and 'A', such as space,
             // '/', '=' or '>', and that character stays unread for readTagAttribut.
             if (c < '0' || (c > '9' && c < 'A')) {
                 htmlReader.reset();
                 break each;   
             }
             // OR-ing with 0x20 folds upper case to lower, so 'A' (0x41) becomes 'a' (0x61);
             // digits and lower-case letters already have that bit and are unchanged.
             buf.append((char)(c | ' '));
         }
         return (short)tags.get(buf.toString());
    }
   
    /**
     * Consumes up to and including the next '>', or up to end of stream.
     */
    public final void skipTag() throws IOException {
        while (!eof()) if(htmlReader.read() == '>') return;
    }
    
    /**
     * Consumes characters until the next '<', which is given back so that readTag can read it.
     */
    public final void skipToNextTag() throws IOException {
        while (!eof()) {
            htmlReader.mark(100);
            char c = (char)htmlReader.read();
            if (c == '<') {
                htmlReader.reset();
                return;
            }
        }
    }
    
    /**
     * Skips spaces and control characters, meaning everything at or below 0x20, and leaves the
     * first other character unread.
     */
    private final void trim() throws IOException {
        while (!eof()) {
            htmlReader.mark(100);
            char c = (char)htmlReader.read();
            if (c > 0x20) {
                htmlReader.reset();
                return;
            }
        }
    }
    
    /**
     * Reads the next attribute name, folded to lower case like tag names, and returns its id from
     * attributs, or 0 if unknown. A '>' met while reading returns ENDTAG with the '>' consumed.
     * After the name, whitespace is skipped so that a following '=' is the next character, which
     * readTagAttributString or skipTagAttributValue must consume before the next call.
     */
    public final short readTagAttribut() throws IOException {
        trim();
        buf.setLength(0);
        while (!eof()) {
            htmlReader.mark(100);
            char c = (char)htmlReader.read();
            // Whitespace or '=' ends the name only once it has at least one character; leading
            // whitespace was already removed by trim().
            if ((c <= 0x20 || c == '=') && buf.length() > 0) {
                htmlReader.reset();
                break;
            }else if(c == '>') return ENDTAG;
            buf.append((char)(c | ' '));
        }
        trim();
        return (short)attributs.get(buf.toString());
    }
    
    /**
     * Reads the value after readTagAttribut and returns null, consuming nothing, when '=' is not
     * next. A value opened by ' or " runs to the same quote, which is consumed, and the other kind
     * of quote inside it is kept. An unquoted value ends at whitespace, which is consumed. A '>'
     * ends either kind and stays unread so the next readTagAttribut returns ENDTAG. For example,
     * ="a&amp;b" gives a&b, and an empty value gives null.
     */
    public String readTagAttributString() throws IOException {
        if (eof()) return null;
        htmlReader.mark(100);
        if (htmlReader.read() != '=') {
            htmlReader.reset();
            return null;
        }
        trim();
        buf.setLength(0);
        char quot = 0;
        each: while(!eof()) {
            htmlReader.mark(100);
            char c = (char)htmlReader.read();
            switch (c) {
                case '\'':
                case '"': {
                    if(quot==c) break each;
                    // A quote opens quoting only as the first character of the value, so x'y stays
                    // x'y.
                    if(quot==0&&buf.length()==0){
                        quot = c;
                        continue each;
                    }
                } break;
                case '>': htmlReader.reset(); break each;
                case '&': {
                    // References are decoded here as well, and the result is appended directly.
                    buf.append(readQuotedChar());
                    continue each;
                }
                default: {
                    if(c <= 0x20 && quot==0) break each;
                }
            }
            buf.append(c);
        }
        if(buf.length()==0) return null;
        return buf.toString();
    }
    
    
    /**
     * Consumes a value with the same rules as readTagAttributString but keeps nothing and decodes
     * no references, and does nothing if '=' is not next. Here a quote opens quoted mode wherever
     * no quote is already open.
     */
    final void skipTagAttributValue() throws IOException {
        if (eof()) return;
        htmlReader.mark(100);
        if (htmlReader.read() != '=') {
            htmlReader.reset();
            return;
        }
        trim();
        char quot = 0;
        each: while(!eof()) {
            htmlReader.mark(100);
            char c = (char)htmlReader.read();
            switch (c) {
                case '\'':
                case '"': {
                    if(quot==c) break each;
                    if(quot==0) {
                        quot = c;
                        continue each;
                    }
                } break;
                case '>': htmlReader.reset(); break each;
                default: {
                    if(c <= 0x20 && quot==0) break each;
                }
            }
        }
    }
    
    /**
     * Parses the value from readTagAttributString as a decimal int. If the value is missing,
     * Integer.parseInt receives null and throws NumberFormatException, as it also does for
     * non-numeric text.
     */
    int readTagAttributInt() throws NumberFormatException, IOException {
        String text = readTagAttributString();
        return Integer.parseInt(text);
    }
}
