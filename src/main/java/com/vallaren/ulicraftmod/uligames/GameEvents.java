package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.UlicraftMod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "ulicraftmod")
public final class GameEvents {
	/** The built-in stages, in the order they run on each event. */
	private static final List<Consumer<GameEvent>> STAGES = List.of(
		Scores::apply,
		Rewards::resolve,
		Broadcaster::announce,
		EventLog::append);

	/**
	 * ArrayDeque is unsynchronized and rejects null. Enqueue and drain are meant for the server
	 * thread only.
	 */
	private static final Deque<GameEvent> QUEUE = new ArrayDeque<>();

	private GameEvents() {}

	/** Queues an event; it is processed on the next server tick. */
	public static void enqueue(GameEvent event) {
		QUEUE.addLast(event);
	}

	public static int queued() {
		return QUEUE.size();
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		drain();
		Countdown.tick(event.getServer());
		Channels.tick(event.getServer());
	}

	public static void drain() {
		GameEvent event;
		while ((event = QUEUE.pollFirst()) != null) process(event);
	}

	private static void process(GameEvent event) {
		// A throwing event must not eat the rest of the queue.
		try {
			for (Consumer<GameEvent> stage : STAGES) stage.accept(event);
			// If a stage throws, the later stages and the bus post are skipped for that event
			// only.
			NeoForge.EVENT_BUS.post(event);
		} catch (Exception e) {
			UlicraftMod.LOGGER.error("Uligames event {} for {}/{} failed", event.type(), event.game, event.scope, e);
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// Events still queued at shutdown are dropped without being processed.
		QUEUE.clear();
		Countdown.clear();
	}
}
