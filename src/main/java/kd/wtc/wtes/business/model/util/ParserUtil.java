/*
 * Recursive-descent evaluator with one method per precedence level: or, and, not, comparison,
 * addition, multiplication, unary sign, then numbers, names and brackets. The text, cursor and
 * variable map live in fields that calculate resets on each call, so one instance must not
 * evaluate two expressions at once. Numbers travel as BigDecimal and comparisons and logic as
 * Boolean, with toNumber and toBoolean converting at each operator.
 */
package kd.wtc.wtes.business.model.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;

/**
 * 条件表达式求值: 数值与变量的四则运算、比较(&gt; &gt;= &lt; &lt;= == = !=)、逻辑运算(&amp;&amp; || ! 及 and/or/not)和括号,
 * 如 "7.5&gt;=7 &amp;&amp; (2+1)&lt;4"
 */
public class ParserUtil {

    private String text;
    private int pos;
    private Map<String, Object> variables;

    /**
     * 求表达式的布尔结果; 变量从 variables 中取值(可为null). 数值结果非零为真
     */
    public boolean calculate(String expression, Map<String, Object> variables) {
        this.text = expression;
        this.pos = 0;
        this.variables = variables;
        // Once the top level returns, leftover non-blank text means part of the input was not
        // parsed; e.g. '1 2' stops after 1 and throws.
        Object value = parseOr();
        skipSpace();
        if (pos < text.length()) {
            throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "' in: " + expression);
        }
        return toBoolean(value);
    }

    private Object parseOr() {
        Object left = parseAnd();
        while (eat("||") || eatWord("or")) {
            Object right = parseAnd();
            // Both sides are parsed before combining, so there is no short-circuit: an unknown
            // variable on the right still throws when the left is true.
            left = toBoolean(left) || toBoolean(right);
        }
        return left;
    }

    private Object parseAnd() {
        Object left = parseNot();
        while (eat("&&") || eatWord("and")) {
            Object right = parseNot();
            left = toBoolean(left) && toBoolean(right);
        }
        return left;
    }

    private Object parseNot() {
        skipSpace();
        // 'not' must stand as a whole word, so a variable named notice is read as a name; the '!='
        // check keeps a stray leading '!=' from being taken as a negation.
        if (!peek("!=") && (eat("!") || eatWord("not"))) {
            return !toBoolean(parseNot());
        }
        return parseCompare();
    }

    private Object parseCompare() {
        Object left = parseAdd();
        // Two-character operators are tried before their one-character prefixes so '>=' is not
        // read as '>'; only one comparison is taken, so 'a < b < c' leaves '< c' over and
        // calculate throws.
        String[] operators = {">=", "<=", "==", "!=", "<>", ">", "<", "="};
        for (String operator : operators) {
            if (eat(operator)) {
                Object right = parseAdd();
                // If either side is not a number, both are compared as text and every operator but
                // != and <> means equal; with s and t both holding "A", 's > t' is true.
                if (!(left instanceof BigDecimal) || !(right instanceof BigDecimal)) {
                    boolean equal = String.valueOf(left).equals(String.valueOf(right));
                    return ("!=".equals(operator) || "<>".equals(operator)) != equal;
                }
                int cmp = ((BigDecimal) left).compareTo((BigDecimal) right);
                switch (operator) {
                    case ">=":
                        return cmp >= 0;
                    case "<=":
                        return cmp <= 0;
                    case ">":
                        return cmp > 0;
                    case "<":
                        return cmp < 0;
                    case "!=":
                    case "<>":
                        return cmp != 0;
                    default:
                        return cmp == 0;
                }
            }
        }
        return left;
    }

    private Object parseAdd() {
        Object left = parseMul();
        while (true) {
            if (eat("+")) {
                left = toNumber(left).add(toNumber(parseMul()));
            } else if (eat("-")) {
                left = toNumber(left).subtract(toNumber(parseMul()));
            } else {
                return left;
            }
        }
    }

    private Object parseMul() {
        Object left = parseUnary();
        while (true) {
            if (eat("*")) {
                left = toNumber(left).multiply(toNumber(parseUnary()));
            } else if (eat("/")) {
                // Division rounds to 34 significant digits, so 1/3 gives a result instead of
                // throwing; a zero divisor still throws ArithmeticException.
                left = toNumber(left).divide(toNumber(parseUnary()), MathContext.DECIMAL128);
            } else {
                return left;
            }
        }
    }

    private Object parseUnary() {
        if (eat("-")) {
            return toNumber(parseUnary()).negate();
        }
        if (eat("+")) {
            return toNumber(parseUnary());
        }
        return parsePrimary();
    }

    private Object parsePrimary() {
        skipSpace();
        if (eat("(")) {
            Object value = parseOr();
            if (!eat(")")) {
                throw new IllegalArgumentException("missing ')' in: " + text);
            }
            return value;
        }
        int start = pos;
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            // BigDecimal.toString writes a scaled zero as 0E-10
            if (pos + 1 < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e')
                    && (Character.isDigit(text.charAt(pos + 1)) || text.charAt(pos + 1) == '-' || text.charAt(pos + 1) == '+')) {
                // Skips the exponent letter and one sign or digit; if only a sign follows, as in
                // '1E-', the BigDecimal constructor rejects it.
                pos += 2;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
            return new BigDecimal(text.substring(start, pos));
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "' in: " + text);
        }
        String name = text.substring(start, pos);
        // true and false are matched in any letter case and win over variables of the same name.
        if ("true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name)) {
            return Boolean.valueOf(name.toLowerCase());
        }
        if (variables == null || !variables.containsKey(name)) {
            throw new IllegalArgumentException("unknown variable '" + name + "' in: " + text);
        }
        Object value = variables.get(name);
        // Any Number becomes BigDecimal through its text, so Integer 7 and Double 7.0 compare
        // equal; other values, null included, pass through to text comparison or toBoolean.
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }

    private boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() != 0;
        }
        // Other values are true only when their text is 'true' in any letter case, so the string
        // "yes" is false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    private BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        throw new IllegalArgumentException("not a number: " + value + " in: " + text);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(String token) {
        skipSpace();
        return text.startsWith(token, pos);
    }

    private boolean eat(String token) {
        if (peek(token)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private boolean eatWord(String word) {
        skipSpace();
        int end = pos + word.length();
        if (text.regionMatches(true, pos, word, 0, word.length())
                && (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
            pos = end;
            return true;
        }
        return false;
    }
}
