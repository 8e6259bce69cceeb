// Stand-in for the AWS SDK's com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.AbstractKinesisRecorder.
// Records are kept on disk in the recorder's directory (file "records": one line each, the stream's
// name, a tab and the data in Base64); when the file would pass the config's maximum size, the oldest
// records make room. submitAllRecords sends them to the stream endpoint with Kinesis' PutRecords call
// (one request per stream): the region's endpoint, or the address in the system property
// "kinesis.endpoint", which tests and scripts point at this machine.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractKinesisRecorder {
    private final KinesisRecorderConfig config = new KinesisRecorderConfig();
    private final File records;
    private final String regionEndpoint;

    AbstractKinesisRecorder(File directory, String regionEndpoint) {
        directory.mkdirs();
        this.records = new File(directory, "records");
        this.regionEndpoint = regionEndpoint;
    }

    public KinesisRecorderConfig getKinesisRecorderConfig() {
        return config;
    }

    public synchronized void saveRecord(byte[] data, String streamName) {
        List<String> lines = read();
        lines.add(streamName + "\t" + Base64.getEncoder().encodeToString(data));
        long size = 0;
        for (String line : lines) {
            size += line.length() + 1;
        }
        while (size > config.getMaxStorageSize() && !lines.isEmpty()) {
            size -= lines.remove(0).length() + 1;
        }
        write(lines);
    }

    /**
     * Sends the kept records. A stream whose request is answered 2xx, or refused as invalid (4xx), has
     * its records removed; the others are kept for the next call, which an AmazonClientException tells.
     */
    public synchronized void submitAllRecords() {
        Map<String, List<String>> byStream = new LinkedHashMap<>();
        for (String line : read()) {
            String stream = line.substring(0, line.indexOf('\t'));
            byStream.computeIfAbsent(stream, s -> new ArrayList<>()).add(line);
        }
        List<String> kept = new ArrayList<>();
        AmazonClientException failure = null;
        for (Map.Entry<String, List<String>> stream : byStream.entrySet()) {
            try {
                int status = putRecords(stream.getKey(), stream.getValue());
                if (status >= 500) {
                    throw new AmazonClientException("PutRecords to " + stream.getKey() + " answered " + status);
                }
            } catch (IOException | JSONException | AmazonClientException e) {
                kept.addAll(stream.getValue());
                failure = e instanceof AmazonClientException ? (AmazonClientException) e
                        : new AmazonClientException("Unable to submit records to " + stream.getKey(), e);
            }
        }
        write(kept);
        if (failure != null) {
            throw failure;
        }
    }

    private int putRecords(String stream, List<String> lines) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (String line : lines) {
            list.put(new JSONObject().put("Data", line.substring(line.indexOf('\t') + 1))
                    .put("PartitionKey", UUID.randomUUID().toString()));
        }
        byte[] body = new JSONObject().put("StreamName", stream).put("Records", list).toString()
                .getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("kinesis.endpoint", regionEndpoint))
                .openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
            connection.setRequestProperty("X-Amz-Target", "Kinesis_20131202.PutRecords");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private List<String> read() {
        try {
            return records.exists() ? new ArrayList<>(Files.readAllLines(records.toPath())) : new ArrayList<>();
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read records", e);
        }
    }

    private void write(List<String> lines) {
        try {
            Files.write(records.toPath(), lines);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to store records", e);
        }
    }
}
