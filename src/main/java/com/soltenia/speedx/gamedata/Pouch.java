package com.soltenia.speedx.gamedata;

import com.tapjoy.e;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The player's credits: those bought, won or given by the server less those spent, plus the
 * Tapjoy point total. Prefs keeps it under "__install__info__", and the backend gets it as JSON.
 * Listeners are not saved, so a loaded or cloned pouch has none.
 */
public final class Pouch implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int credits;

    /**
     * The Tapjoy point total as last reported. It only ever rises.
     */
    int tapCredits;

    private transient ArrayList<PouchListener> listeners;

    public Pouch() {
    }

    public Pouch(JSONObject json) throws JSONException {
        credits = json.getInt("credits");
        tapCredits = json.getInt("tapCredits");
    }

    public final JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("credits", credits);
        json.put("tapCredits", tapCredits);
        return json;
    }

    public final synchronized int getBalance() {
        return credits + tapCredits;
    }

    public final void addCredits(int amount) {
        Pouch oldValue;
        synchronized (this) {
            oldValue = clone();
            credits += amount;
        }
        save();
        notifyChanged(oldValue);
    }

    /**
     * Spending more than the balance changes nothing and returns false.
     */
    public final boolean spendCredits(int amount) {
        if (amount > getBalance()) {
            return false;
        }
        addCredits(-amount);
        return true;
    }

    /**
     * Takes the server's credits and keeps the higher Tapjoy total, since that total only rises.
     * Listeners get onRefresh rather than onPouchChanged, so the server's own copy is not sent back
     * to it as a change.
     */
    public final void sync(Pouch server) {
        synchronized (this) {
            credits = server.credits;
            tapCredits = Math.max(tapCredits, server.tapCredits);
        }
        save();
        for (PouchListener l : listenerList()) {
            l.onRefresh();
        }
    }

    /**
     * Asks Tapjoy for the point total; PouchCreditListener takes the answer.
     */
    public final void update() {
        e.a(new PouchCreditListener(this));
    }

    final void save() {
        Prefs.put("__install__info__", this);
    }

    final void notifyChanged(Pouch oldValue) {
        for (PouchListener l : listenerList()) {
            l.onPouchChanged(oldValue, this);
        }
    }

    public final synchronized void addUpdateListener(PouchListener listener) {
        if (null == listeners) {
            listeners = new ArrayList<PouchListener>();
        }
        listeners.add(listener);
    }

    public final synchronized void removeAllListeners() {
        listeners = null;
    }

    private synchronized ArrayList<PouchListener> listenerList() {
        return null == listeners ? new ArrayList<PouchListener>()
                : new ArrayList<PouchListener>(listeners);
    }

    @Override
    public final synchronized Pouch clone() {
        try {
            Pouch copy = (Pouch) super.clone();
            copy.listeners = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final synchronized String toString() {
        return "Pouch[credits=" + credits + ", tapCredits=" + tapCredits + "]";
    }
}
