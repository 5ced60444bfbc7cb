package spade.analysis.tools.events;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import spade.time.data.EventSeries;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;

public class DFGLayoutComputer {

    /**
     * Computes a hierarchical layout for the nodes of a Directly-Follows Graph (DFG)
     * based on the earliest position of events in each event sequence.
     *
     * @param eventTable The DataTable containing EventSeries.
     * @return A map from event type names to their computed (x, y) positions.
     */
    public static Map<String, Point> computeDFGLayout(DataTable eventTable, String filePath) {
        // A layout read from the file takes precedence; a null or empty result falls through to
        // computing one from the sequences.
        Map<String, Point> layout = getLayoutFromFile(filePath);
        if (layout!=null && layout.size()>0)
            return layout;
        Map<String, Integer> nodeLevels = new HashMap<>();
        Map<Integer, List<String>> levelBuckets = new HashMap<>();
        Set<String> allNodes = new HashSet<>();

        // Step 1: Determine earliest appearance position for each event
        ObjectFilter filter = eventTable.getObjectFilter();

        for (int recN = 0; recN < eventTable.getDataItemCount(); recN++) {
            // Sequences hidden by the table's filter contribute no nodes and no levels.
            if (filter!=null && !filter.isActive(eventTable.getDataItem(recN)))
                continue;
            EventSeries es = (EventSeries) eventTable.getDataRecord(recN).getDescribedObject();
            for (int i = 0; i < es.events.size(); i++) {
                String eventName = es.events.elementAt(i).name;
                // Keeps the smallest position an event has in any active sequence. An event at
                // index 3 in one sequence and index 1 in another goes to level 1.
                if (!nodeLevels.containsKey(eventName) || i < nodeLevels.get(eventName)) {
                    nodeLevels.put(eventName, i);
                }
            }
        }

        // Step 2: Bucket nodes by their earliest level (horizontal position)
        for (Map.Entry<String, Integer> entry : nodeLevels.entrySet()) {
            int level = entry.getValue();
            levelBuckets.putIfAbsent(level, new ArrayList<>());
            levelBuckets.get(level).add(entry.getKey());
        }

        // Step 3: Place nodes with spacing based on level and index
        layout = new HashMap<>();
        int spacingX = 150;
        int spacingY = 100;

        for (Map.Entry<Integer, List<String>> levelEntry : levelBuckets.entrySet()) {
            int level = levelEntry.getKey();
            List<String> nodes = levelEntry.getValue();
            // HashMap order is arbitrary, so sorting is what keeps the vertical order of a level
            // the same between calls.
            Collections.sort(nodes); // Sort nodes alphabetically for consistent order

            for (int i = 0; i < nodes.size(); i++) {
                String node = nodes.get(i);
                // Level 2, second node in its sorted bucket: (2*150, 1*100) = (300, 100).
                int x = level * spacingX;
                int y = i * spacingY;
                layout.put(node, new Point(x, y));
            }
        }
        return layout;
    }

    protected static Map<String, Point> getLayoutFromFile(String filePath) {
        String csvSplitBy = ",";

        if (filePath!=null) {
            // When a separator is present, everything after the last one is dropped and the
            // trailing separator is kept.
            int idx = filePath.lastIndexOf(File.separatorChar);
            if (idx>0)
                filePath = filePath.substring(0, idx + 1);
            filePath = filePath.replace("\\","/");
        }

        String csvFile = filePath + File.separatorChar + "heuristics_net_node_coords.csv";
        File file=new File(csvFile);
        // Returning null here makes computeDFGLayout build the layout from the event sequences.
        if (!file.exists()) {
            System.err.println("Error: File not found - " + csvFile);
            return null;
        }
        Hashtable<String, Point> nodePositions = new Hashtable<String, Point>();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            // Skip the header row
            String line = br.readLine();
            while ((line = br.readLine()) != null) {
                // Split the line by comma
                String[] fields = line.split(csvSplitBy);

                // Check if we have enough fields
                if (fields.length >= 4) {
                    // Column 0 is ignored. Node names are stored with spaces turned into
                    // underscores.
                    String nodeName = fields[1].trim().replaceAll(" ", "_");
                    // Fractional coordinates are truncated toward zero: 12.9 becomes 12 and -3.7
                    // becomes -3.
                    int x = (int) Double.parseDouble(fields[2]);
                    int y = (int) Double.parseDouble(fields[3]);

                    // Store the data
                    nodePositions.put(nodeName, new Point(x,y));
                }
            }
            //find the y range
            int minY=Integer.MAX_VALUE, maxY=Integer.MIN_VALUE;
            for (String key : nodePositions.keySet()) {
                Point p=nodePositions.get(key);
                maxY=Math.max(maxY,p.y);
                minY=Math.min(minY,p.y);
            }
            // invert the Y coordinate
            for (String key : nodePositions.keySet()) {
                Point p=nodePositions.get(key);
                // This mirrors y within its own range. With minY=10 and maxY=50, y=10 becomes 50
                // and y=50 becomes 10.
                p.y=maxY-(p.y-minY);
            }
        } catch (IOException e) {
            // On a read error, the positions read so far are still returned and may be empty.
            e.printStackTrace();
        }
        return nodePositions;
    }

}
