/*
 * Writes two strings and one hash through RedisClient, then reads them back and prints them. The
 * keys are fixed, so each run overwrites the values from the previous run.
 */
package com.alnerex.cluster.redis.example;

import com.alnerex.cluster.redis.RedisClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Example: run with -Degov.conf naming the folder of src/test/resources/example/redis.properties.
 */
public class RedisClientExample {

    public static void main(String[] args) {
        RedisClient client = RedisClient.getInstance();
        client.set("example:greeting", "hello");
        client.set("example:count", "3");
        Map<String, String> user = new HashMap<String, String>();
        user.put("name", "Ada");
        user.put("city", "London");
        // hmset stores both fields under the one key in a single command.
        client.hmset("example:user", user);

        System.out.println("example:greeting = " + client.get("example:greeting"));
        System.out.println("example:count = " + client.get("example:count"));
        // hgetAll returns every field of the hash as a map, which is printed through its toString.
        System.out.println("example:user = " + client.hgetAll("example:user"));
    }
}
