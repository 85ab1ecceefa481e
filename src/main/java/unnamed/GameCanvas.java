/*
 * Runs a timer table, a layered paint list and a bitmask of held keys on a full-screen MIDP
 * canvas. A background thread calls updateTimers while the clock is not paused. Each owning Widget
 * keeps per-row flag, start and delay entries, and gets onEvent when a row's delay has passed.
 * scheduleRepeating, scheduleOneShot and cancelTimer arm and disarm rows, and keep each owner in
 * activeTimers while it has armed rows. paint walks the layers filled by addToLayer, and
 * hideNotify and showNotify stop and restart the clock by moving startTime past the pause.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Holds owners with at least one armed row. A released slot becomes null and its index goes
     * onto freeSlots for reuse, so entries are not packed and activeCount only grows.
     */
    public Widget[] activeTimers = new Widget[64];
    private int activeCount = 0;
    /**
     * Stack of released activeTimers indexes; freeTop is its top, and -1 means empty.
     */
    private int[] freeSlots = new int[64];
    private int freeTop = -1;
    /**
     * Each layer's array is allocated with 16 entries on first use, and layerCounts holds how many
     * are filled.
     */
    public Widget[][] layers = new Widget[16][];
    public int[] layerCounts = new int[16];
    public int maxLayer = -1;
    public int elapsedMs = 0;
    private long startTime = 0L;
    private long pauseStart = 0L;
    public Widget defaultTimerOwner = null;
    /**
     * True while the clock is paused. It starts true, so no timer fires until resumeClock or
     * showNotify runs.
     */
    public boolean running = true;
    public int keyState = 0;

    public GameCanvas(MIDlet midlet) {
        // Fallback owner used whenever null is passed to the scheduling or layer methods; it
        // forwards painting and timer events to drawDefault and onDefaultTimer.
        this.defaultTimerOwner = new Widget(8) {
            public final void paint(Graphics graphics, int layer) {
                GameCanvas.this.drawDefault(graphics, layer);
            }

            public final void onEvent(int row, int now) {
                GameCanvas.this.onDefaultTimer(row, now);
            }
        };
        this.setFullScreenMode(true);
        (new Thread(this)).start();
    }

    public synchronized void paint(Graphics graphics) {
        // Layers paint from 0 upward, and each layer from its last entry down, so the
        // earliest-added widget in a layer is drawn last, on top. This method and updateTimers are
        // synchronized, so a paint never overlaps a timer pass.
        for (int layer = 0; layer <= this.maxLayer; ++layer) {
            if (this.layerCounts[layer] > 0) {
                for (int index = this.layerCounts[layer]; --index >= 0; ) {
                    if (this.layers[layer][index] != null && this.layers[layer][index].visible) {
                        this.layers[layer][index].paint(graphics, layer);
                    }
                }
            }
        }

    }

    public void hideNotify() {
        // Clearing keyState means a key released while the canvas was hidden is not left marked as
        // held.
        this.keyState = 0;
        this.pauseClock();
    }

    public void showNotify() {
        this.keyState = 0;
        this.resumeClock();
    }

    public void resetKeysAndResume() {
        this.keyState = 0;
        this.resumeClock();
    }

    public void run() {
        while (true) {
            if (!this.running) {
                this.updateTimers();
            }

            Thread.yield();
        }
    }

    public final synchronized void updateTimers() {
        if (MainCanvas.paused) {
            return;
        }

        // Pauses are excluded because resumeClock moves startTime forward by their length.
        int now = (int) (System.currentTimeMillis() - this.startTime);
        for (int index = this.activeCount; --index >= 0; ) {
            if (this.activeTimers[index] != null) {
                Widget owner;
                for (int row = (owner = this.activeTimers[index]).rows.length; --row >= 0; ) {
                    // Row layout is [0] flags (0 means unarmed, and rows with 0x40000000 set are
                    // skipped), [1] start time, [2] delay. For example, a row started at 1000 with
                    // delay 500 fires on the first pass where now is 1500 or more.
                    if (owner.rows[row][0] != 0 && (owner.rows[row][0] & 0x40000000) == 0 && now - owner.rows[row][1] >= owner.rows[row][2]) {
                        // one-shot timers are cleared once they fire, repeating ones restart
                        if ((owner.rows[row][0] & 0x20000000) != 0) {
                            // If this was the owner's last armed row, its slot is freed before
                            // onEvent runs, so the callback can schedule the row again and
                            // register the owner again.
                            owner.rows[row][0] = 0;
                            --owner.armedCount;
                            if (owner.armedCount <= 0) {
                                int slotIndex = this.activeCount;

                                do {
                                    if (--slotIndex < 0) {
                                        break;
                                    }
                                } while (this.activeTimers[slotIndex] != owner);

                                if (slotIndex >= 0) {
                                    this.activeTimers[slotIndex] = null;
                                    this.freeSlots[++this.freeTop] = slotIndex;
                                }
                            }
                        } else {
                            // A repeating row restarts from this pass's time, not from its due
                            // time, so a late pass pushes later firings back.
                            owner.rows[row][1] = now;
                        }

                        owner.onEvent(row, now);
                    }
                }
            }
        }

        // The schedule methods store this as a row's start, so delays count from the last timer
        // pass rather than from the call.
        this.elapsedMs = (int) (System.currentTimeMillis() - this.startTime);
    }

    /**
     * Game actions 1 to 12 set bits 1 to 12, key codes -6 and -7 set bits 13 and 14, pound sets
     * bit 16 and star sets bit 17. For example, a key whose game action is UP (1) sets 0x2.
     */
    public void keyPressed(int keyCode) {
        // digit keys map to bits 18..27
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            this.keyState |= 1 << 18 + keyCode - KEY_NUM0;
        } else if (keyCode == KEY_POUND) {
            this.keyState |= 65536;
        } else if (keyCode == KEY_STAR) {
            this.keyState |= 131072;
        } else if (keyCode == -6) {
            this.keyState |= 8192;
        } else if (keyCode == -7) {
            this.keyState |= 16384;
        } else {
            int gameAction;
            if ((gameAction = this.getGameAction(keyCode)) >= 1 && gameAction <= 12) {
                this.keyState |= 1 << gameAction;
            }
        }
    }

    /**
     * Clears the bit keyPressed set for the same key code; each negative constant is the
     * complement of that mask.
     */
    public void keyReleased(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            this.keyState &= ~(1 << 18 + keyCode - KEY_NUM0);
        } else if (keyCode == KEY_POUND) {
            this.keyState &= -65537;
        } else if (keyCode == KEY_STAR) {
            this.keyState &= -131073;
        } else if (keyCode == -6) {
            this.keyState &= -8193;
        } else if (keyCode == -7) {
            this.keyState &= -16385;
        } else {
            int gameAction;
            if ((gameAction = this.getGameAction(keyCode)) >= 1 && gameAction <= 12) {
                this.keyState &= ~(1 << gameAction);
            }
        }
    }

    public final void pauseClock() {
        // The guard keeps a second call from overwriting the time the pause began.
        if (!this.running) {
            this.running = true;
            this.pauseStart = System.currentTimeMillis();
        }
    }

    public final void resumeClock() {
        if (this.running) {
            this.running = false;
            // On the first call pauseStart is still 0, so startTime becomes the current time and
            // elapsed time starts near 0.
            this.startTime += System.currentTimeMillis() - this.pauseStart;
        }
    }

    /**
     * A null owner means defaultTimerOwner. The owner joins activeTimers only while armedCount,
     * its count of armed rows, is 0. Rearming an armed row resets its start without counting it
     * twice. MIN_VALUE marks an armed repeating row.
     */
    public final void scheduleRepeating(Widget owner, int row, int delay) {
        Widget target;
        if ((target = owner == null ? this.defaultTimerOwner : owner).armedCount == 0) {
            if (this.freeTop >= 0) {
                this.activeTimers[this.freeSlots[this.freeTop--]] = target;
            } else {
                this.activeTimers[this.activeCount++] = target;
            }
        }

        while (row >= target.rows.length) {
            target.growRows();
        }

        if (target.rows[row][0] == 0) {
            ++target.armedCount;
        }

        target.rows[row][0] = Integer.MIN_VALUE;
        target.rows[row][1] = this.elapsedMs;
        target.rows[row][2] = delay;
    }

    /**
     * Registers the owner and sets up the row as scheduleRepeating does; only the flag value
     * differs.
     */
    public final void scheduleOneShot(Widget owner, int row, int delay) {
        Widget target;
        if ((target = owner == null ? this.defaultTimerOwner : owner).armedCount == 0) {
            if (this.freeTop >= 0) {
                this.activeTimers[this.freeSlots[this.freeTop--]] = target;
            } else {
                this.activeTimers[this.activeCount++] = target;
            }
        }

        while (row >= target.rows.length) {
            target.growRows();
        }

        if (target.rows[row][0] == 0) {
            ++target.armedCount;
        }

        // MIN_VALUE plus 0x20000000, the bit updateTimers checks to disarm the row once it fires.
        target.rows[row][0] = -1610612736;
        target.rows[row][1] = this.elapsedMs;
        target.rows[row][2] = delay;
    }

    public final void cancelTimer(Widget owner, int row) {
        Widget target;
        // Rows beyond the array or already unarmed are ignored, so cancelling twice does not lower
        // armedCount twice.
        if ((target = owner == null ? this.defaultTimerOwner : owner).rows.length > row && target.rows[row][0] != 0) {
            target.rows[row][0] = 0;
            --target.armedCount;
            if (target.armedCount <= 0) {
                int slotIndex = this.activeCount;

                // If the owner is not found below activeCount, the method returns without touching
                // freeSlots.
                do {
                    if (--slotIndex < 0) {
                        return;
                    }
                } while (this.activeTimers[slotIndex] != target);

                this.activeTimers[slotIndex] = null;
                this.freeSlots[++this.freeTop] = slotIndex;
            }
        }
    }

    public final void addToLayer(Widget widget, int layer) {
        // maxLayer only grows, so paint keeps visiting layers emptied by removeFromLayer.
        if (layer > this.maxLayer) {
            this.maxLayer = layer;
        }

        // When a layer's array exists, the widget is looked for first, so adding it twice keeps a
        // single entry.
        if (this.layerCounts[layer] != 0 || this.layers[layer] != null) {
            widget = widget == null ? this.defaultTimerOwner : widget;

            for (int index = this.layerCounts[layer]; --index >= 0; ) {
                if (widget == this.layers[layer][index]) {
                    return;
                }
            }

            this.layers[layer][this.layerCounts[layer]++] = widget == null ? this.defaultTimerOwner : widget;
        } else {
            this.layers[layer] = new Widget[16];
            this.layers[layer][this.layerCounts[layer]++] = widget == null ? this.defaultTimerOwner : widget;
        }
    }

    public final void removeFromLayer(Widget widget, int layer) {
        widget = widget == null ? this.defaultTimerOwner : widget;

        for (int index = this.layerCounts[layer]; --index >= 0; ) {
            if (widget == this.layers[layer][index]) {
                --this.layerCounts[layer];
                // Shifts later entries down to keep their order and nulls the freed last slot. The
                // scan goes on downward, so duplicates at lower indexes are removed too.
                System.arraycopy(this.layers[layer], index + 1, this.layers[layer], index, this.layerCounts[layer] - index);
                this.layers[layer][this.layerCounts[layer]] = null;
            }
        }

    }

    public void drawDefault(Graphics graphics, int layer) {
    }

    public void onDefaultTimer(int row, int now) {
    }
}
