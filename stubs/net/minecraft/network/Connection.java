// Stand-in for Minecraft's Connection: a Netty handler whose channel carries the packet objects sent to a player.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

import org.jetbrains.annotations.Nullable;

public class Connection extends ChannelInboundHandlerAdapter {
    private final PacketFlow receiving;
    @Nullable private Channel channel;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        channel = ctx.channel();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        channel = ctx.channel();
        super.channelActive(ctx);
    }

    /** Writes the packet object itself to the channel; dropped when there is no open channel. */
    public void send(Packet<?> packet) {
        // Vanilla queues packets until connected rather than dropping them.
        if (channel != null && channel.isOpen()) channel.writeAndFlush(packet);
    }

    @Nullable public Channel channel() { return channel; }
}
