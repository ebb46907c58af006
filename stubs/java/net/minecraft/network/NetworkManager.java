// Stand-in for the server internals (net.minecraft.network.NetworkManager): owns an embedded netty channel with a pass-through "decoder"; the channel sits under every version's field name (16: channel, 17/18.1: k, 18.2-20.1: m, 20.2: n).
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

public class NetworkManager {
    public final Channel channel, k, m, n;

    public NetworkManager() {
        EmbeddedChannel embedded = new EmbeddedChannel();
        embedded.pipeline().addLast("decoder", new ChannelInboundHandlerAdapter());
        this.channel = this.k = this.m = this.n = embedded;
    }

    /** Feeds one incoming packet through the pipeline, as if the client had sent it. */
    public void receive(Object packet) {
        EmbeddedChannel embedded = (EmbeddedChannel) channel;
        embedded.writeInbound(packet);
        embedded.inboundMessages().clear();
    }
}
