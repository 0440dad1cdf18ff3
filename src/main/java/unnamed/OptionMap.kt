package unnamed

import java.util.Objects
import java.util.StringTokenizer

class OptionMap() : HashMap<String, String?>() {
    var leadingValue: String = ""
        private set

    /**
     * Constructor with nullable options string.
     *
     * @param options       The option string. "k1=a;k2=b;" - "a;k1=b" - etc.
     * @param hasLeading    Whether or not the first value is expected to have no key.
     */
    constructor(options: String?, hasLeading: Boolean) : this() {
        if (options == null || options.isEmpty()) {
            return
        }

        // The trailing ';' makes the final segment flush through the ';' branch; "a;k1=b" parses
        // as "a;k1=b;".
        val options2 = "$options;"

        // Delimiters come back as single-character tokens, so a backslash escapes exactly the
        // following token, such as "=" in "k\=x".
        val tk = StringTokenizer(options2, "\\=;", true)
        val sb = StringBuilder()
        var key: String? = null
        var leading = hasLeading

        while (tk.hasMoreTokens()) {
            when (val t = tk.nextToken()) {
                "\\" -> sb.append(tk.nextToken())
                "=" -> if (key == null) {
                    key = sb.toString()
                    sb.setLength(0)
                } else {
                    // Only the first '=' splits a segment; "k=a=b" stores k -> "a=b".
                    sb.append(t)
                }
                ";" -> {
                    if (key != null) {
                        this[key] = sb.toString()
                        key = null
                    } else if (sb.isNotEmpty()) {
                        // Only the first segment can become the leading value; an empty first
                        // segment just clears `leading`.
                        if (leading) {
                            this.leadingValue = sb.toString()
                        } else {
                            this[sb.toString()] = null
                        }
                    }
                    sb.setLength(0)
                    leading = false
                }
                else -> sb.append(t)
            }
        }
    }

    /**
     * Constructor with nullable options string.
     *
     * @param options       The option string. "k1=a;k2=b;" - "a;k1=b" - etc.
     */
    constructor(options: String?) : this(options, true)

    /**
     * Escapes the same three characters the parser treats as delimiters, so escaped text parses
     * back unchanged.
     */
    fun appendEscaped(sb: StringBuilder, s: String) {
        s.toCharArray().toList().forEach {
            when (it) {
                ';', '=', '\\' -> sb.append('\\').append(it)
                else -> sb.append(it)
            }
        }
    }

    /**
     * Serialize this map into options string.
     *
     * @param appendLeadingValue    When false, the leading value is written first
     *                              (and an empty string is returned if it is empty);
     *                              when true, the leading value is left out.
     * @return                      a serialized option string.
     */
    fun serialize(appendLeadingValue: Boolean) : String {
        val sb = StringBuilder()

        if (!appendLeadingValue) {
            if (leadingValue.isEmpty()) return ""
            appendEscaped(sb, leadingValue)
        }

        // Entries come out in HashMap iteration order, not insertion order.
        this.entries.forEach {
            val key = it.key
            val value = it.value

            if (sb.isNotEmpty()) {
                sb.append(';')
            }
            appendEscaped(sb, key)

            // A null value is written with no '=', and parses back as a key mapped to null.
            if (value != null) {
                sb.append('=')
                appendEscaped(sb, value)
            }
        }

        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so subclass instances are never equal to an OptionMap.
        if (OptionMap::class.java != other?.javaClass || !super.equals(other)) return false
        other as OptionMap
        return leadingValue == other.leadingValue
    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), leadingValue)
    }

    /**
     * Serialize without the leading value.
     */
    override fun toString() : String {
        return this.serialize(true)
    }
}
