// Stand-in for the server internals (net.minecraft.network.chat.IChatBaseComponent): a plain text component.
package net.minecraft.network.chat;

public class IChatBaseComponent {
    private final String text;

    public IChatBaseComponent(String text) {
        this.text = text;
    }

    @Override
    public String toString() { return text; }
}
