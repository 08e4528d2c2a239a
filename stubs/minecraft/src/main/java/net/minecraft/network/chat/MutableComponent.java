// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a text component that can take siblings and a style.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {

    /** A %s or %1$s argument slot, or %% for a percent sign. */
    private static final Pattern SLOT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    /** en_us translations per namespace, loaded on first use. */
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();

    /** The literal text, or null for a translatable component. */
    @Nullable
    private final String text;
    /** The translation key, or null for a literal component. */
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, new Object[0]);
    }

    static MutableComponent ofTranslatable(String key, Object[] args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args.clone());
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Every format becomes the colour here; Minecraft sets bold, italic and the like as style
        // flags and clears the style on RESET.
        style = style.withColor(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.style = style;
        siblings.forEach(sibling -> copy.siblings.add(sibling.copy()));
        return copy;
    }

    /** The key's en_us text with the arguments filled in, or the key itself when it has none. */
    private String translate() {
        String template = lookup(key);
        if (template == null) {
            return key;
        }
        StringBuilder out = new StringBuilder();
        Matcher slot = SLOT.matcher(template);
        int next = 0;
        int end = 0;
        while (slot.find()) {
            out.append(template, end, slot.start());
            end = slot.end();
            if (slot.group(2).equals("%")) {
                out.append('%');
            } else if (slot.group(2).equals("s")) {
                int index = slot.group(1) != null ? Integer.parseInt(slot.group(1)) - 1 : next++;
                // An index past the arguments keeps its slot text here; Minecraft counts that as a
                // bad template and shows the whole template raw.
                out.append(index >= 0 && index < args.length ? render(args[index]) : slot.group());
            } else {
                // Other specifiers are copied as written here; Minecraft refuses such a template
                // and shows it raw.
                out.append(slot.group());
            }
        }
        return out.append(template, end, template.length()).toString();
    }

    private static String render(@Nullable Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    /**
     * Looks the key up in {@code assets/<ns>/lang/en_us.json} on the classpath, trying each
     * dot-separated part of the key as the namespace (e.g. "falconry" in "item.falconry.hood"),
     * then each underscore-separated piece (e.g. "falconry" in "itemGroup.falconry_enclosure").
     */
    @Nullable
    private static String lookup(String key) {
        // Minecraft loads every namespace's language file up front; here a key none of whose parts
        // names a namespace with a file stays untranslated.
        Set<String> namespaces = new LinkedHashSet<>(Arrays.asList(key.split("\\.")));
        namespaces.addAll(Arrays.asList(key.split("[._]")));
        for (String part : namespaces) {
            if (part.matches("[a-z0-9_-]+")) {
                String value = LANGUAGES.computeIfAbsent(part, MutableComponent::loadLanguage).get(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    private static Map<String, String> loadLanguage(String namespace) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = MutableComponent.class.getClassLoader();
        }
        Map<String, String> translations = new HashMap<>();
        try {
            Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
            for (URL file : Collections.list(files)) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonElement json = JsonParser.parseReader(reader);
                    json.getAsJsonObject().entrySet().forEach(entry -> {
                        if (entry.getValue().isJsonPrimitive()) {
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the " + namespace + " language file", e);
        }
        return translations;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(other.text, text)
                && Objects.equals(other.key, key) && Arrays.equals(other.args, args)
                && other.style.equals(style) && other.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        String own = text != null ? "literal{" + text + "}" : "translation{" + key + ", " + Arrays.toString(args) + "}";
        return siblings.isEmpty() ? own : own + siblings;
    }
}
