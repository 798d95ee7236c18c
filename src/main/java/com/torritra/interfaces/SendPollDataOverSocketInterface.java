/*
 * Callback that passes poll JSON with a tag for its origin.
 */
package com.torritra.interfaces;

import org.json.JSONObject;

public interface SendPollDataOverSocketInterface {
    void sendPollData(String cameFrom, JSONObject jsonObject);
}
