/*
 * Parses FBX scene data from a byte array into an FBXTree keyed by top-level node names. parse
 * checks for the binary header first. If it is present, BinaryParser walks length-prefixed records
 * through a BinaryReader cursor and builds FBXNode objects, and addChild files each child into its
 * parent's children or connections. Otherwise the bytes are decoded as UTF-8, checked and
 * version-gated by FbxUtils, and given to TextParser. TextParser reads line by line and tracks
 * nesting with a stack of plain maps whose depth must equal each line's leading tab count. The two
 * paths store different value types: FBXNode objects from the binary path, and maps from the text
 * path.
 */
package com.miremex.util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FBXLoader {


    /**
     * Filled only by BinaryParser. propertyList holds the decoded properties in file order, and
     * id, attrName and attrType are copies of its first three entries.
     */
    public class FBXNode {
        public String name;
        public Object id;
        public List<Object> propertyList = new ArrayList<Object>();
        public String attrName;
        public String attrType;
        /**
         * True when the record has exactly one property and no nested records; addChild then
         * stores the bare value, or the node with the value under "a".
         */
        public boolean singleProperty;
        /**
         * Keyed by child name. Depending on addChild's branch, a value is a raw property, an
         * FBXNode, a map from numeric id to FBXNode, a list of PoseNode nodes, or a Properties70
         * entry map.
         */
        public Map<String,Object> children = new HashMap<String,Object>();
        /**
         * addChild sets only the key "a", to a single-property child's list or array value.
         */
        public Map<String, Object> attributes = new HashMap<String, Object>();
        /**
         * Each entry is one list holding a C record's properties after the first.
         */
        public List<Object> connections = new ArrayList<Object>();
    }

  /**
   * add replaces any entry with the same key, so a repeated top-level name keeps only the last
   * node read.
   */
  public class FBXTree {
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public void add(String key, Object value) {
            properties.put(key, value);
        }

        public Object get(String key) {
            return properties.get(key);
        }

        public boolean containsKey(String key) {
            return properties.containsKey(key);
        }

        /**
         * Returns the live map, so changes made by the caller also change the tree.
         */
        public Map<String, Object> getProperties() {
            return properties;
        }
    }
    public class TextParser {
        private FBXTree tree;
        /**
         * Kept equal to stack.size(), because pushStack and popStack change both together. It is
         * also the exact number of leading tabs a line needs to start a node or property at the
         * current depth.
         */
        private int indent;
        private List<Map<String, Object>> stack;
        /**
         * Updated after each property line; parse itself never reads it back.
         */
        private Map<String, Object> currentProp;
        private String currentPropName;


        public Map<String, Object> getPrevNode() {
            // The node one level above the current one. Properties70 entries use it so they land
            // in the node that owns the Properties70 block. Needs indent of at least 2.
            return stack.get(indent - 2);
        }

        public Map<String, Object> getCurrentNode() {
            // Needs indent of at least 1; at top level the stack is empty and this throws.
            return stack.get(indent - 1);
        }

        public Map<String, Object> getCurrentProp() {
            return currentProp;
        }

        public void pushStack(Map<String, Object> node) {
            stack.add(node);
            indent++;
        }

        public void popStack() {
            stack.remove(stack.size()-1);
            indent--;
        }

        public void setCurrentProp(Map<String, Object> val, String name) {
            currentProp = val;
            currentPropName = name;
        }

        /**
         * Resets every field first, so one TextParser can parse several texts in turn.
         */
        public FBXTree parse(String text) {
            indent = 0;
            tree = new FBXTree();
            stack = new ArrayList<Map<String,Object>>();
            currentProp = new HashMap<String,Object>();
            currentPropName = "";

            // A run of line breaks counts as one separator, so blank lines never reach the loop;
            // lines holding only whitespace are dropped by the check below.
            String[] lines = text.split("[\\r\\n]+");

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];

                // Skip empty and comment lines
                if (line.trim().isEmpty() || line.trim().startsWith(";")) continue;

                // Match start node, property or end node
                Matcher matchStartNode = Pattern.compile(new StringBuilder()
                        .append("^\\t{").append(indent).append("}(\\w+):(.*)\\{").toString())
                        .matcher(line);
                // Needs exactly indent tabs, a word name, a colon and one whitespace character;
                // group 2 holds the rest of the line.
                Matcher matchProperty = Pattern.compile(new StringBuilder()
                        .append("^\\t{").append(indent).append("}(\\w+):[\\s\\t\\r\\n](.*)").toString())
                        .matcher(line);
                Matcher matchEndNode = Pattern.compile(new StringBuilder()
                        .append("^\\t{").append(indent - 1).append("}\\}").toString())
                        .matcher(line);

                // The start-node test must come first, because a header line such as a
                // tab-indented Model: 1, "Model::Cube", "Mesh" { also fits the property pattern.
                if (matchStartNode.find()) {
                    // Start node
                    parseNodeHeader(line, matchStartNode);
                } else if (matchProperty.find()) {
                    // The line after a property is handed over as nextLine. It is skipped only
                    // when a multiline Content value has taken it.
                    String nextLine = (i + 1 < lines.length) ? lines[i + 1] : "";
                    parsePropertyLine(line, matchProperty, nextLine);
                    // For example, a line Content: , at the current depth takes the following data
                    // line as its value, and the index moves past that data line.
                    if ("Content".equals(matchProperty.group(1)) && ",".equals(matchProperty.group(2)
                            .replaceAll("^\"", "").replaceAll("\"$", "").trim())) i++;
                } else if (matchEndNode.find()) {
                    // End node
                    popStack();
                } else if (!Pattern.matches("^[\\s\\t\\}].*", line)) {
                    // Multiline request: Append the entire line
                    appendContinuation(line);
                }
            }

            // Lines that match no branch are dropped, such as lines that are indented too deep or
            // that start with whitespace or a stray brace.
            return tree;
        }

        /**
         * Turns a header such as Model: 1, "Model::Cube", "Mesh" { into a map named Model. It
         * files the map under its parent by the rules below, then pushes it so that lines with one
         * more tab belong to it.
         */
        private void parseNodeHeader(String line, Matcher match) {
            String nodeName = match.group(1)
                    .replaceAll("^\"", "")
                    .replaceAll("\"$", "")
                    .trim();
            // Splits on every comma. A header with no parameters, such as Objects: {, still gives
            // one element, which is empty after trimming, so toNodeInfo can always read index 0.
            String[] nodeParams = match.group(2).split(",");

            List<String> cleanedParams = new ArrayList<String>();
            for(String param : nodeParams){
                cleanedParams.add(param.trim().replaceAll("^\"", "").replaceAll("\"$", ""));
            }

            Map<String, Object> node = new HashMap<String,Object>();
            node.put("name", nodeName);
            Map<String, Object> nodeInfo = toNodeInfo(cleanedParams);

            // At depth 0 there is no enclosing node, and only the root branch below is taken.
            Map<String, Object> parentNode = getCurrentIndent() == 0 ? null : getCurrentNode();

            // Exception for the root
            if (indent == 0) {
                // A top-level node goes straight into the tree; a later node with the same name
                // replaces it.
                tree.add(nodeName, node);
            }
            // Exception for the already existing element
            else if (parentNode.containsKey(nodeName)) {
                // A sibling with a name already used under this parent. A PoseNode list grows in
                // place. A single node map that carries an id is replaced by a map keyed by that
                // id, so both siblings can live under one name.
                Object parent =  parentNode.get(nodeName);
                if (nodeName.equals("PoseNode")) {
                    // вот Upsert по списку для PoseNode
                    List<Map<String, Object>> pList;
                    // The cast holds because the first PoseNode under a parent was stored as a
                    // one-element list.
                    pList = (List<Map<String, Object>>) parent; // на первом заходе значение уже существует по ключу "PoseNode"
                    pList.add(node); // добавляем второй и последующие
                } else if (parent instanceof Map && ((Map<?,?>)parent).containsKey("id")) {
                    Map<String, Object> r = new HashMap<String, Object>();
                    r.put(((Map<?,?>)parent).get("id").toString(), parent);
                    parentNode.put(nodeName, r);
                }

                // Puts the new node into the map now under parentNode[nodeName], keyed by its id
                // text. For example, Model: 1 and then Model: 2 give {"1": ..., "2": ...}. This
                // step is skipped when the header's first parameter is empty.
                if (!nodeInfo.get("id").toString().isEmpty())
                    ((Map<String, Object>) parentNode.get(nodeName)).put(nodeInfo.get("id").toString(), node);
            }

            // Numeric id: store the node in a map keyed by its id
            else if (nodeInfo.get("id") instanceof Integer) {
                // The first node of this name with an integer id is kept in a map keyed by the
                // id's string form, such as "1". This lets later siblings be added beside it.
                Map<String,Object> children = new HashMap<String, Object>();
                children.put(nodeInfo.get("id").toString(), node);
                parentNode.put(nodeName, children);
            } else if (!nodeName.equals("Properties70")) {
                if (nodeName.equals("PoseNode"))
                    parentNode.put(nodeName, new ArrayList(List.of(node)));
                else
                    parentNode.put(nodeName, node);
            }

            // Only an integer id is copied. Non-numeric first parameters are used only for the
            // keying above.
            if (nodeInfo.get("id") instanceof Integer)
                node.put("id", nodeInfo.get("id"));
            if (!nodeInfo.get("name").toString().isEmpty())
                node.put("attrName", nodeInfo.get("name"));
            if (!nodeInfo.get("type").toString().isEmpty())
                node.put("attrType", nodeInfo.get("type"));

            // The push happens in every branch, Properties70 included, so that its P lines see it
            // as the current node and its owner as the previous node.
            pushStack(node);
        }

        /**
         * For ["1", "Model::Cube", "Mesh"] this gives id Integer 1, name Cube and type Mesh. The
         * leading word and :: are removed from the name. A first parameter that is not an int,
         * including one past the int range, stays a String.
         */
        private Map<String, Object> toNodeInfo(List<String> nodeParams) {
            Object id = nodeParams.get(0);
            try {
                id = Integer.parseInt(nodeParams.get(0));
            } catch (NumberFormatException e) {
                // ignore
            }

            String attrName = "";
            String attrType = "";
            if (nodeParams.size() > 1) {
                attrName = nodeParams.get(1).replaceFirst("^(\\w+)::", "");
                if (nodeParams.size() > 2) {
                    attrType = nodeParams.get(2);
                }
            }

            Map<String, Object> r = new HashMap<String, Object>();
            r.put("id",id);
            r.put("name",attrName);
            r.put("type",attrType);
            return r;
        }

        /**
         * One leading and one trailing double quote are stripped from both the name and the value
         * before they are used.
         */
        private void parsePropertyLine(String line, Matcher match, String nextLine) {
            String propName = match.group(1)
                    .replaceAll("^\"", "")
                    .replaceAll("\"$", "")
                    .trim();
            String propValue = match.group(2)
                    .replaceAll("^\"", "")
                    .replaceAll("\"$", "")
                    .trim();

            // Check for multiline request
            if (propName.equals("Content") && propValue.equals(",")) {
                // All quotes and one trailing comma are removed from the taken line, so "abc",
                // becomes abc.
                propValue = nextLine
                        .replace("\"", "")
                        .replaceAll(",$", "")
                        .trim();
            }

            // A property always belongs to the node on top of the stack, so a property line at
            // depth 0 throws.
            Map<String,Object> node = getCurrentNode();
            // Every line inside a Properties70 block goes to parseProperty70, whatever its name,
            // and nothing is stored on the Properties70 map itself.
            if ("Properties70".equals(node.get("name"))) {
                parseProperty70(line, propName, propValue);
                return;
            }

            // For C: "OP",10,20,"DiffuseColor", the value after quote stripping splits into OP",
            // 10, 20 and "DiffuseColor. This adds [10, 20, DiffuseColor] to connections. A
            // non-integer in the second or third field throws NumberFormatException out of parse.
            if ("C".equals(propName)) {
                String[] info = propValue.split(",");
                int id = Integer.parseInt(info[1].trim());
                int to= Integer.parseInt(info[2].trim());
                List<String> type = new ArrayList<String>();
                for(int j = 3; j < info.length; j++){
                    type.add(info[j].trim().replaceAll("^\"", ""));
                }

                // The name becomes "connections", and only the parsed list is added to it.
                propName = "connections";
                List<Object> connection = new ArrayList(List.of(id,to));
                connection.addAll(type);

                // The list is created on the first C line of a node, and later lines append to it.
                node.computeIfAbsent(propName, (k) -> new ArrayList());
                ((List) node.get(propName)).add(connection);
                setCurrentProp(node, propName);
                return;
            }

            // The id is stored as the raw string here, while node headers store only integer ids.
            if ("Node".equals(propName))
                node.put("id", propValue);

            // A value is appended only when a list already sits under the name. Otherwise a
            // repeated property replaces the earlier value.
            if (node.containsKey(propName) && node.get(propName) instanceof List)
                ((List) node.get(propName)).add(propValue);
            else
                node.put(propName, propValue);

            setCurrentProp(node, propName);

            // A value ending in a comma is not yet complete and stays a string for
            // appendContinuation. For example, a: 1,2,3 becomes [1.0, 2.0, 3.0].
            if ("a".equals(propName) && !propValue.endsWith(",")) {
                node.put("a", parseFloatList(propValue));
            }
        }

        private void appendContinuation(String line) {
            Map<String,Object> node = getCurrentNode();
            String property = (String) node.getOrDefault("a", "");
            property += line;

            node.put("a", property);

            if (!line.endsWith(","))
                node.put("a", parseFloatList(property));
        }

        /**
         * Splitting on a quote followed by a comma separates the quoted fields. `Lcl Translation",
         * "Lcl Translation", "", "A",0,0,0` becomes [Lcl_Translation, Lcl_Translation, "", A,
         * "0,0,0"]. A missing fifth field gives an empty value, and the key argument is replaced
         * by the first field.
         */
        private void parseProperty70(String line, String key, String val) {
            String[] vals = val.split("\",");
            for (int i = 0; i < vals.length; i++) {
                vals[i] = vals[i].trim()
                        .replaceAll("^\\\"", "")
                        .replace(" ", "_");
            }
            // At least four pieces are needed, or the reads below throw
            // ArrayIndexOutOfBoundsException.
            key = vals[0];
            String type1 = vals[1];
            String type2 = vals[2];
            String flag = vals[3];
            String customHack = vals.length > 4 ? vals[4] : "";
            // Vector-like types parse the fifth field as a float list. Scalar types use
            // Float.parseFloat, which throws on an empty or non-numeric field. Any other type
            // keeps the text.
            Object value = switch (type1) {
                case "Lcl_Translation", "Lcl_Rotation", "Lcl_Scaling", "Vector3D", "ColorRGB", "Color" ->
                        parseFloatList(customHack);
                case "Number", "int", "double", "ULongLong", "enum", "bool", "FieldOfView" -> Float.parseFloat(customHack);
                default ->
                        customHack;
            };
            Map<String, Object> r = new HashMap<String, Object>();
            r.put("type",type1);
            r.put("type2",type2);
            r.put("flag",flag);
            r.put("value",value);
            // The entry is stored on the owner of the Properties70 block, keyed by the first
            // field, as a map of type, type2, flag and value.
            getPrevNode().put(key, r);
            setCurrentProp(getPrevNode(), key);

        }

        /**
         * Fields that fail to parse are dropped silently, so "1,,2" gives [1.0, 2.0] and an empty
         * string gives an empty list.
         */
        private List<Float> parseFloatList(String input) {
            List<Float> result = new ArrayList<Float>();
            String[] nums = input.split(",");
            for (String num : nums) {
                try {
                    result.add(Float.parseFloat(num.trim()));
                } catch (NumberFormatException ignored) {}
            }
            return result;
        }

        public int getCurrentIndent() {
            return indent;
        }
    }

    public class FbxUtils {
        /**
         * Decodes as many leading bytes as the header text has characters, trailing NUL included,
         * and compares them with it. A shorter array is rejected before decoding.
         */
        public static boolean isFbxFormatBinary(byte[] data) {
            String expected = "Kaydara FBX Binary  \0";
            if (data.length < expected.length()) return false;
            String actual = new String(data, 0, expected.length(), StandardCharsets.UTF_8);
            return expected.equals(actual);
        }

        public static boolean isFbxFormatASCII(String data) {
            char[] expected = "Kaydara\\FBX\\Binary\\\\".toCharArray();
            int i = 0;
            for (char c : expected) {
                if (i >= data.length()) return true;
                char actual = data.charAt(i++);
                if (actual == c) return false;
            }
            return true;
        }

        /**
         * Takes the first FBXVersion: followed by digits anywhere in the text, so FBXVersion: 7400
         * gives 7400. A missing field throws IllegalArgumentException, and a number too large for
         * an int throws NumberFormatException.
         */
        public static int getFbxVersion(String text) {
            Matcher versionRegExp = Pattern.compile(new StringBuilder().append("FBXVersion: (\\d+)").toString()).matcher(text);
            if (versionRegExp.find())
                return Integer.parseInt(versionRegExp.group(1), 10);
            throw new IllegalArgumentException("Cannot find the version number for the file given.");
        }
    }

    public class BinaryParser {
        /**
         * Reads little-endian. After the 23-byte header and the version, it reads top-level
         * records until atEnd; a repeated top-level name keeps only the last node.
         */
        public FBXTree parse(byte[] buffer) {
            BinaryReader reader = new BinaryReader(buffer, true);
            reader.skip(23); // skip magic 23 bytes

            long version = reader.getUint32();
            // Versions from 6400 up are read; the text path sets its own lower limit of 7000.
            if (version < 6400)
                throw new RuntimeException("FBX version not supported. FileVersion: " + version);

            FBXTree allNodes = new FBXTree();
            while (!atEnd(reader)) {
                FBXNode node = readNode(reader, version);
                if (node != null){
                    allNodes.add(node.name, node);
                }
            }
            return allNodes;
        }

        /**
         * Stops once fewer than 176 bytes would remain past the offset; when the size is a
         * multiple of 16, the sum is first rounded down to a multiple of 16. For a 1000-byte
         * buffer at offset 830: 1006 >= 1000, so reading ends. For a 1024-byte buffer at offset
         * 840: 1016 rounds to 1008, which is below 1024, so reading goes on.
         */
        private boolean atEnd(BinaryReader reader) {
            int offset = reader.getOffset();
            int size = reader.size();
            return size % 0x10 == 0
                    ? (offset + 160 + 0x10 & ~0xf) >= size
                    : offset + 160 + 0x10 >= size;
        }

        private FBXNode readNode(BinaryReader reader, long version) {
            // From version 7500 on, the three header fields are 64-bit; before that they are
            // 32-bit. endOffset is an absolute position in the buffer, not a length.
            long endOffset = version >= 7500 ? reader.getUint64() : reader.getUint32();
            long propertyCount = version >= 7500 ? reader.getUint64() : reader.getUint32();
            if (version >= 7500) reader.getUint64(); // propertyListLength
            else reader.getUint32();

            // The name has a one-byte length prefix, so it is at most 255 bytes long.
            String name = reader.getString(reader.getUint8());

            // An all-zero header marks a null record. It has already been consumed by the reads
            // above, so the caller just moves on.
            if (endOffset == 0) return null;

            FBXNode node = new FBXNode();
            node.name = name;

            for (int i = 0; i < propertyCount; i++) {
                node.propertyList.add(readProperty(reader));
            }

            node.id = node.propertyList.size() > 0 ? node.propertyList.get(0) : "";
            node.attrName = node.propertyList.size() > 1 ? node.propertyList.get(1).toString() : "";
            node.attrType = node.propertyList.size() > 2 ? node.propertyList.get(2).toString() : "";
            // True only when the single property reaches exactly to endOffset, meaning the record
            // has no nested records.
            node.singleProperty = propertyCount == 1 && reader.getOffset() == endOffset;

            // Nested records are read recursively until the cursor reaches this record's end
            // offset.
            while (reader.getOffset() < endOffset) {
                FBXNode subNode = readNode(reader, version);
                if (subNode != null) {
                    addChild(name, node, subNode);
                }
            }
            return node;
        }

        /**
         * The branches are tried in order, and the first match decides where the child goes.
         */
        private void addChild(String parentName, FBXNode parent, FBXNode child) {
            Object propertyList1 = child.propertyList.size() > 0 ? child.propertyList.get(0) : null;

            // A List or numeric array value keeps the child node with it under "a"; any other
            // value is stored directly under the child's name.
            if(child.singleProperty) {
                // This keeps the node itself so the array can be found through attributes under
                // "a".
                if (propertyList1 instanceof List || propertyList1 instanceof double[] || propertyList1 instanceof float[]
                        || propertyList1 instanceof int[] || propertyList1 instanceof long[]) {
                    parent.children.put(child.name, child);
                    child.attributes.put("a",propertyList1);
                } else {
                    parent.children.put(child.name, propertyList1);
                }
            } else if ("Connections".equals(parentName) && "C".equals(child.name)) {
                ArrayList<Object> connectionArray = new ArrayList<Object>();
                // Drops the first property, the connection type, and appends the rest as one
                // list. C "OO", 10, 20 adds [10, 20].
                connectionArray.addAll(child.propertyList.subList(1,child.propertyList.size()));
                parent.connections.add(connectionArray);
            } else if ("Properties70".equals(child.name)) {
                // By this point the Properties70 node's own children are P entries already
                // converted by the branch below, and they are copied flat into its owner.
                parent.children.putAll(child.children);
            } else if ("Properties70".equals(parentName) && "P".equals(child.name)) {
                // "Lcl " becomes "Lcl_" in the key and type, which matches the underscore form the
                // text parser produces.
                String key = child.propertyList.size() > 0 ? child.propertyList.get(0).toString().replace("Lcl ", "Lcl_") : "";
                String type1 = child.propertyList.size() > 1 ? child.propertyList.get(1).toString().replace("Lcl ", "Lcl_") : "";
                String type2 = child.propertyList.size() > 2 ? child.propertyList.get(2).toString() : "";
                Object flag = child.propertyList.size() > 3 ? child.propertyList.get(3) : "";

                Object val;
                // Vector-like types take properties 4 to 6 as a three-element sublist view. For P
                // "Lcl Translation", "Lcl Translation", "", "A", 1.0, 2.0, 3.0 the value is [1.0,
                // 2.0, 3.0]. With fewer than seven properties the value is "".
                if (List.of("Color", "ColorRGB", "Vector", "Vector3D").contains(type1) || type1.startsWith("Lcl_")) {
                    val = child.propertyList.size() >= 7 ? child.propertyList.subList(4, 7) : "";
                } else {
                    val = child.propertyList.size() > 4 ? child.propertyList.get(4) : "";
                }
                Map<String, Object> r = new HashMap<String,Object>();
                r.put("type",type1);
                r.put("type2",type2);
                r.put("flag",(flag));
                r.put("value",val);
                parent.children.put(key, r);
            } else if (!parent.children.containsKey(child.name)) {
                // A first child whose id is numeric is wrapped in a map keyed by the Number
                // itself. The text parser keys by the id's string instead.
                if (child.id instanceof Number) {
                    Map<Object, FBXNode> childElements = new HashMap<Object, FBXNode>();
                    childElements.put(child.id,child);
                    parent.children.put(child.name, childElements);
                }
                else parent.children.put(child.name, child);
            } else {
                Object existing = parent.children.get(child.name);
                // An earlier PoseNode stored as a single value is wrapped into a new list before
                // the new child is appended.
                if ("PoseNode".equals(child.name)) {
                    List<Object> list = existing instanceof List ? (List<Object>) existing : new ArrayList<Object>(List.of(existing));
                    list.add(child);
                    parent.children.put(child.name, list);
                } else {
                    // Later siblings are added only when the existing entry is an id map, and an
                    // id already present keeps its first node. When the existing entry is a single
                    // node, the new child is not stored.
                    if (existing instanceof Map){
                        Map<Object, Object> existingMap = (Map<Object, Object>) existing;
                        if (!existingMap.containsKey(child.id)) existingMap.put(child.id,child);
                    }
                }
            }
        }

        /**
         * A one-character type code picks how the payload that follows is decoded.
         */
        private Object readProperty(BinaryReader reader) {
            String type1 = reader.getString(1);

            switch (type1) {
                case "C" -> {
                    return reader.getBoolean();
                }
                case "D" -> {
                    return reader.getFloat64();
                }
                case "F" -> {
                    return reader.getFloat32();
                }
                case "I" -> {
                    return reader.getInt32();
                }
                case "L" -> {
                    return reader.getInt64();
                }
                // R returns the raw bytes; S is decoded as UTF-8 and cut at the first NUL byte.
                case "R" -> {
                    int length = (int) reader.getUint32();
                    return reader.getArrayBuffer(length);
                }
                case "S" -> {
                    int length = (int) reader.getUint32();
                    return reader.getString(length);
                }
                case "Y" -> {
                    return reader.getInt16();
                }
                case "b", "c", "d", "f", "i", "l" -> {
                    // Arrays start with three uint32 fields: element count, encoding and stored
                    // byte length.
                    int arrayLength = (int) reader.getUint32();
                    int encoding = (int) reader.getUint32();
                    int compressedLength = (int) reader.getUint32();

                    if (encoding == 0) {
                        return switch (type1) {
                            // b and c are both read as plain bytes.
                            case "b", "c" -> reader.getInt8Array(arrayLength);
                            case "d" -> reader.getFloat64Array(arrayLength);
                            case "f" -> reader.getFloat32Array(arrayLength);
                            case "i" -> reader.getInt32Array(arrayLength);
                            case "l" -> reader.getInt64Array(arrayLength);
                            default -> null;
                        };
                    } else {
                        // Compressed arrays are skipped
                        reader.skip(compressedLength);
                        return null;
                    }
                }
                default -> {
                    // An unknown code consumes only its type byte and returns null.
                    return null;
                }
            }
        }
    }

    /**
     * A cursor over a ByteBuffer. Every read advances the position, so reads must happen in file
     * order.
     */
    public class BinaryReader {
        private final ByteBuffer buffer;
        private final boolean littleEndian;

        public BinaryReader(byte[] data, boolean litEndian) {
            this.littleEndian = litEndian;
            this.buffer = ByteBuffer.wrap(data);
            buffer.order(littleEndian
                    ? ByteOrder.LITTLE_ENDIAN
                    : ByteOrder.BIG_ENDIAN);
        }

        public int getOffset() {
            return buffer.position();
        }

        public int size() {
            // Equals the wrapped array's length, because wrap sets the capacity to it.
            return buffer.capacity();
        }

        /**
         * ByteBuffer.position throws IllegalArgumentException when the new position is past the
         * limit or negative.
         */
        public void skip(int len) {
            buffer.position(buffer.position() + len);
        }

        /**
         * The product is computed as a long so that large counts cannot wrap. For example, 2^29
         * elements of 8 bytes would overflow an int. Negative counts are rejected as well.
         */
        private void requireRemaining(int count, int elementSize) {
            if (count < 0 || (long) count * elementSize > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
        }

        public boolean getBoolean() {
            // Only the lowest bit decides, so any odd byte reads as true.
            return (getUint8() & 1) == 1;
        }

        public boolean[] getBooleanArray(int size) {
            requireRemaining(size, 1);
            boolean[] arr = new boolean[size];
            for (int i = 0; i < size; i++) {
                arr[i] = getBoolean();
            }
            return arr;
        }

        public int getUint8() {
            return buffer.get() & 0xFF;
        }

        public short getInt16() {
            return buffer.getShort();
        }

        public int getInt32() {
            return buffer.getInt();
        }

        public byte getInt8() {
            return buffer.get();
        }

        public int[] getInt32Array(int size) {
            requireRemaining(size, 4);
            int[] arr = new int[size];
            for (int i = 0; i < size; i++) {
                arr[i] = getInt32();
            }
            return arr;
        }

        public byte[] getInt8Array(int size) {
            requireRemaining(size, 1);
            byte[] arr = new byte[size];
            for (int i = 0; i < size; i++) {
                arr[i] = getInt8();
            }
            return arr;
        }

        public long getUint32() {
            // Widened so that values at or above 2^31 stay positive.
            return Integer.toUnsignedLong(buffer.getInt());
        }

        public long getInt64() {
            long a = littleEndian ? getUint32() : getUint32(); // read as little or big later
            long b = littleEndian ? getUint32() : getUint32();

            long result = littleEndian
                    ? (b << 32) | a
                    : (a << 32) | b;

            // Handle signed long
            if ((result & 0x8000_0000L) != 0) {
                result = -(~result + 1L); // manual 64-bit twos complement
            }
            return result;
        }

        public long[] getInt64Array(int size) {
            requireRemaining(size, 8);
            long[] arr = new long[size];
            for (int i = 0; i < size; i++) {
                arr[i] = getInt64();
            }
            return arr;
        }

        /**
         * Joins two 32-bit reads. In little-endian order the first is the low word, so bytes
         * 1,0,0,0,0,0,0,0 give 1. Values with the top bit set come out as negative longs.
         */
        public long getUint64() {
            long a = littleEndian ? getUint32() : getUint32();
            long b = littleEndian ? getUint32() : getUint32();

            return littleEndian
                    ? (b << 32) | a
                    : (a << 32) | b;
        }

        public float getFloat32() {
            return buffer.getFloat();
        }

        public float[] getFloat32Array(int size) {
            requireRemaining(size, 4);
            float[] arr = new float[size];
            for (int i = 0; i < size; i++) {
                arr[i] = getFloat32();
            }
            return arr;
        }

        public double getFloat64() {
            return buffer.getDouble();
        }

        public double[] getFloat64Array(int size) {
            requireRemaining(size, 8);
            double[] arr = new double[size];
            for (int i = 0; i < size; i++) {
                arr[i] = getFloat64();
            }
            return arr;
        }

        public byte[] getArrayBuffer(int size) {
            requireRemaining(size, 1);
            byte[] arr = new byte[size];
            buffer.get(arr);
            return arr;
        }

        /**
         * Consumes all size bytes but keeps only those before the first NUL, so a,b,0,c,d gives
         * "ab".
         */
        public String getString(int size) {
            byte[] rawBytes = getArrayBuffer(size);
            int zeroIndex = 0;
            while (zeroIndex < rawBytes.length) {
                if (rawBytes[zeroIndex] == 0) break;
                zeroIndex++;
            }
            return new String(rawBytes, 0, zeroIndex, StandardCharsets.UTF_8);
        }
    }

    /**
     * Binary data goes to BinaryParser. Any other data must pass the text checks, and those
     * failures throw RuntimeException.
     */
    public FBXTree parse(byte[] buffer) {
        FBXTree r;

        if (FbxUtils.isFbxFormatBinary(buffer)) {
            r = new BinaryParser().parse(buffer);
        } else {
            String text = decodeUtf8(buffer);

            if (!FbxUtils.isFbxFormatASCII(text)) {
                throw new RuntimeException("FBXLoader: Unknown format.");
            }

            int version = FbxUtils.getFbxVersion(text);
            // Text files below version 7000 are rejected; the binary path accepts lower versions.
            if (version < 7000) {
                throw new RuntimeException("FBXLoader: FBX version not supported, FileVersion: " + version);
            }

            r = new TextParser().parse(text);
        }
        return r;
    }


    private String decodeUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
