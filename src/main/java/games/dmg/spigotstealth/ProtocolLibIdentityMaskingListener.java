/*
 * Rewrites outgoing system chat packets so the names of concealed players read as MASK. Each
 * packet is skipped for admins and when no name is left to mask. Otherwise one whole-word pattern
 * is built from the remaining names, and the packet is written back only when its text changed.
 */
package games.dmg.spigotstealth;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.plugin.Plugin;

/**
 * Masks concealed names in system chat, such as death and advancement messages, for everyone but
 * admins and the concealed player themself.
 */
public final class ProtocolLibIdentityMaskingListener extends PacketAdapter {
    static final String MASK = "Someone";
    private final Supplier<Set<String>> concealedNames;
    private final Consumer<String> warning;

    public ProtocolLibIdentityMaskingListener(Plugin plugin, Supplier<Set<String>> concealedNames,
                                              Consumer<String> warning) {
        super(plugin, PacketType.Play.Server.SYSTEM_CHAT);
        this.concealedNames = Objects.requireNonNull(concealedNames, "concealedNames");
        this.warning = Objects.requireNonNull(warning, "warning");
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        // Admins see names unmasked, so the admin notices stay readable.
        if (event.getPlayer().hasPermission("spigotstealth.admin")) return;
        // Copied so the viewer's own name can be removed without changing the supplied set, which
        // may be unmodifiable; this lets the concealed player still see their own name.
        Set<String> names = new HashSet<>(concealedNames.get());
        names.remove(event.getPlayer().getName());
        if (names.isEmpty()) return;
        try {
            // The pattern runs over the component's JSON text; for names Al and Bob it is
            // \b(?:\QAl\E|\QBob\E)\b, and the quoting keeps any regex characters literal.
            String json = event.getPacket().getChatComponents().read(0).getJson();
            // Whole words only: Al is not masked inside Alice.
            String masked = Pattern.compile(names.stream().map(Pattern::quote)
                    .collect(Collectors.joining("|", "\\b(?:", ")\\b")))
                .matcher(json).replaceAll(MASK);
            // An unchanged result skips rebuilding the component.
            if (!masked.equals(json)) {
                event.getPacket().getChatComponents().write(0, WrappedChatComponent.fromJson(masked));
            }
        } catch (RuntimeException exception) {
            // Any failure leaves the packet as it was, so the message is still delivered, just
            // unmasked.
            warning.accept("Unable to mask concealed names in a system message: " + exception);
        }
    }
}
