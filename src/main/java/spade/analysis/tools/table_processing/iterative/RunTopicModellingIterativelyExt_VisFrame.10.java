package spade.analysis.tools.table_processing.iterative;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunTopicModellingIterativelyExt_VisFrame {

    // -------------------------------------------------------------------------
    // Inner class: DocsTopicsAssignment
    // Stores per-iteration document-to-topic assignments loaded from a CSV file
    // and offers lookups and counts over them.
    // -------------------------------------------------------------------------
    protected class DocsTopicsAssignment {

        private HashMap<Integer, HashMap<Integer, Integer>> dominantAssignments           = new HashMap<>();
        private HashMap<Integer, HashMap<Integer, double[]>>  doc_topics                  = new HashMap<>();
        private HashMap<Integer, HashMap<Integer, Float>>    doc_membership       = new HashMap<>();
        private HashMap<Integer, HashMap<Integer, Float>>    doc_outlierScore   = new HashMap<>();
        private int colMembership = -1;
        private int colOutlier    = -1;
        // Index of the first topic_N_weight column and how many such columns exist.
        // -1 / 0 means "no per-topic weight columns found".
        private boolean hasTopicWeightCols  = false;
        private int     firstTopicWeightCol = -1;
        private int     nTopicWeightCols    = 0;

        /**
         * This returns the stored map itself, or null for an unknown iteration. Changes made
         * through it alter the data behind cached counts.
         */
        public HashMap<Integer, Integer> getDominantAssignments(int it) {
            return dominantAssignments.get(it);
        }

        public HashMap<Integer, double[]> getDocTopicsWeights(int it) {
            return doc_topics.get(it);
        }

        /**
         * This is true if any iteration had a membership value. getMembership may still return
         * null for a given iteration.
         */
        public boolean hasMembership() {
            return !doc_membership.isEmpty();
        }

        public boolean hasOutlierScores() {
            return !doc_outlierScore.isEmpty();
        }

        public HashMap<Integer, Float> getMembership(int it) {
            return doc_membership.get(it);
        }

        public HashMap<Integer, Float> getOutlierScores(int it) {
            return doc_outlierScore.get(it);
        }

        /**
         * This caches the counts from both count methods under one map. Two-part keys ("it-topic")
         * and four-part keys ("itL-tL-itR-tR") share it. Nothing ever clears it, so entries stay
         * valid only while the assignment maps are left unchanged after loading.
         */
        private HashMap <String, Integer> hmCounts = new HashMap <String, Integer>();        
        
        public String getKey(int a, int b) {
            return String.valueOf(a) + "-" + String.valueOf(b);
        }
        
        public String getKey(int a, int b, int c, int d) {
            return String.valueOf(a) + "-" + String.valueOf(b) + "-" + String.valueOf(c) + "-" + String.valueOf(d);
        }        
        
        public int getAssignmentCount(int Iteration, int Topic) {
            String key = getKey(Iteration, Topic);
            if (hmCounts.containsKey(key))
                return hmCounts.get(key);        
            
            int count = 0;
            HashMap<Integer, Integer> map = dominantAssignments.get(Iteration);
            if (map != null)
                for (int doc_idx: map.keySet())
                    if (Topic == map.get(doc_idx))
                        ++count;
                
            hmCounts.put(key, count);
            return count;
        }
        
        public List<Integer> getAssignmentList(int Iteration, int Topic) {
            List<Integer> docs = new ArrayList <Integer>();
            HashMap<Integer, Integer> map = dominantAssignments.get(Iteration);
            if (map != null)
                for (int doc_idx: map.keySet())
                    if (Topic == map.get(doc_idx))
                        docs.add(doc_idx);
            
            return docs;
        }        
        
        // Returns the number of documents that were assigned to Topic_L in Iteration_L and assigned to Topic_R in Iteration_R.
        public int getCommonDocsCount(int Iteration_L, int Topic_L, int Iteration_R, int Topic_R) {
            String key = getKey(Iteration_L, Topic_L, Iteration_R, Topic_R);
            if (hmCounts.containsKey(key))
                return hmCounts.get(key);
                
            HashMap<Integer, Integer> map_L = dominantAssignments.get(Iteration_L);
            HashMap<Integer, Integer> map_R = dominantAssignments.get(Iteration_R);
            // An unknown iteration on either side gives 0, and that result is not cached.
            if ((map_L == null) || (map_R == null))
                return 0;
            
            int count = 0;
            for (Map.Entry<Integer, Integer> entry: map_L.entrySet())
                if (entry.getValue() == Topic_L) {
                    Integer T = map_R.get(entry.getKey());
                    // The null check must come before the comparison, because unboxing a missing
                    // document's topic would throw a NullPointerException.
                    if ((T != null) && (T == Topic_R))
                        ++count;
                }
            
            hmCounts.put(key, count);
            return count;
        }
        
        public List<Integer> getCommonDocsList(int Iteration_L, int Topic_L, int Iteration_R, int Topic_R) {
            List<Integer> list = new ArrayList <Integer>();
            HashMap<Integer, Integer> map_L = dominantAssignments.get(Iteration_L);
            HashMap<Integer, Integer> map_R = dominantAssignments.get(Iteration_R);
            if ((map_L == null) || (map_R == null))
                return list;
            
            for (Map.Entry<Integer, Integer> entry: map_L.entrySet())
                if (entry.getValue() == Topic_L) {
                    Integer T = map_R.get(entry.getKey());
                    if ((T != null) && (T == Topic_R))
                        list.add(entry.getKey());
                }
            
            return list;
        }

        // Parse the assignments CSV: columns 0..3 hold
        //   iteration, doc_index, dominant_topic, dominant_weight;
        // optional topic_N_weight, membership_prob and outlier_score columns
        // are located by their header names.
        public DocsTopicsAssignment(String fname) {
            loadCsvData(fname);
        }

        private void loadCsvData(String path) {
            File file = new File(path);
            // When the file is missing or has no header, every map stays empty and all
            // per-iteration getters return null.
            if (!file.exists()) {
                System.err.println("Assignment file not found: " + path);
                return;
            }
            // This is used only while loading, to decide which row per iteration and document
            // becomes dominant.
            HashMap<Integer, HashMap<Integer, Float>> maxWeights = new HashMap<>();
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String headerLine = br.readLine();
                if (headerLine == null)
                    return;

                // ── parse header to find fixed-column indices ──────────────
                String[] hdr = headerLine.split(",");
                int firstTW = -1, lastTW = -1;
                for (int i = 0; i < hdr.length; i++) {
                    String h = hdr[i].trim();
                    // Header names are matched after trimming and are case-sensitive.
                    if (h.equals("membership_prob"))
                        colMembership = i;
                    else if (h.equals("outlier_score"))
                        colOutlier = i;
                    else if (h.startsWith("topic_") && h.endsWith("_weight")) {
                        if (firstTW < 0) firstTW = i;
                        lastTW = i;
                    }
                }
                hasTopicWeightCols  = (firstTW >= 0);
                firstTopicWeightCol = firstTW;
                // This counts every column from the first topic_N_weight header to the last,
                // including any columns between them. For example, the first at index 4 and the
                // last at 13 gives 10 slots.
                nTopicWeightCols    = (firstTW >= 0) ? (lastTW - firstTW + 1) : 0;

                String line;
                while ((line = br.readLine()) != null) {
                    // The -1 limit keeps trailing empty fields, so a row ending in empty
                    // membership or outlier cells still lines up with the header's column indices.
                    String[] parts = line.split(",", -1);
                    // Rows missing any of the four fixed columns are skipped without a message.
                    if (parts.length < 4)
                        continue;
                    try {
                        int   Iteration   = Integer.parseInt(parts[0].trim());
                        int   docIdx   = Integer.parseInt(parts[1].trim());
                        int   topicID  = Integer.parseInt(parts[2].trim());
                        float weight   = Float.parseFloat(parts[3].trim());

                        // Build doc-topic weight array
                        double[] weights;
                        if (hasTopicWeightCols) {
                            weights = new double[nTopicWeightCols];
                            // A row shorter than the header leaves the remaining weight slots at
                            // 0.0 instead of failing.
                            for (int i = 0; i < nTopicWeightCols
                                    && (firstTopicWeightCol + i) < parts.length; i++) {
                                String v = parts[firstTopicWeightCol + i].trim();
                                // Empty and "nan" cells become 0.0, so every slot in the array
                                // holds a number.
                                weights[i] = (v.isEmpty() || v.equalsIgnoreCase("nan"))
                                                ? 0.0 : Double.parseDouble(v);
                            }
                        } else {
                            // Without weight columns, the array holds only this row's dominant
                            // weight, so its length is 1 instead of the topic count.
                            weights = new double[]{ weight };
                        }

                        // Membership probability (safe: skip if column missing)
                        if (colMembership >= 0 && colMembership < parts.length) {
                            String v = parts[colMembership].trim();
                            if (!v.isEmpty() && !v.equalsIgnoreCase("nan")) {
                                doc_membership.putIfAbsent(Iteration, new HashMap<>());
                                doc_membership.get(Iteration).put(docIdx, Float.parseFloat(v));
                            }
                        }

                        // Outlier score (safe: skip if column missing)
                        if (colOutlier >= 0 && colOutlier < parts.length) {
                            String v = parts[colOutlier].trim();
                            if (!v.isEmpty() && !v.equalsIgnoreCase("nan")) {
                                doc_outlierScore.putIfAbsent(Iteration, new HashMap<>());
                                doc_outlierScore.get(Iteration).put(docIdx, Float.parseFloat(v));
                            }
                        }

                        // Take the maximum weight per document
                        maxWeights.putIfAbsent(Iteration, new HashMap<>());
                        dominantAssignments.putIfAbsent(Iteration, new HashMap<>());
                        doc_topics.putIfAbsent(Iteration, new HashMap<>());
                        Float curMax = maxWeights.get(Iteration).get(docIdx);
                        // The strict comparison means that when rows for the same iteration and
                        // document tie on weight, the first one read stays dominant. Its topic and
                        // weight array are kept together, so both maps always describe the same
                        // row.
                        if ((curMax == null) || (weight > curMax)) {
                            maxWeights.get(Iteration).put(docIdx, weight);
                            dominantAssignments.get(Iteration).put(docIdx, topicID);
                            doc_topics.get(Iteration).put(docIdx, weights);
                        }
                    } catch (NumberFormatException ex) {
                        System.out.println ("* error: " + line + "\n" + ex);
                    }
                }
                System.out.println("Loaded assignments across "
                        + dominantAssignments.size() + " iterations"
                        + (colMembership >= 0 ? " (with membership & outlier)" : "")
                        + (hasTopicWeightCols  ? " (with " + nTopicWeightCols + " topic-weight cols)" : ""));
            } catch (IOException ioException) {
                System.err.println("Error reading assignment file: " + ioException.getMessage());
            }
        }
    }
}
