/*
 * Models a consumer group of a server connection, together with its offsets. Offsets are fetched
 * from the connection on first use or on request, and a change event carrying the old and new
 * lists is fired through the environment before the cache is replaced. Equality and ordering use
 * the connection and then the name; the favorites type depends on the consumer type.
 */
package com.lanvonia.model;

import com.lanvonia.common.Environment;
import com.lanvonia.enums.ConsumerType;
import com.lanvonia.favorites.FavoritesDatabaseObject;

import java.util.ArrayList;
import java.util.List;

public class Consumer implements Comparable, FavoritesDatabaseObject  {

    private ConsumerType consumerType;
    private String name;
    private Long version;
    
    private ServerConnection serverConnection;
    private List<ConsumerOffset> offsets;
    /**
     * A consumer counts as active until something calls setActive(false).
     */
    private boolean active = true;

    public Consumer(String name, ConsumerType consumerType) {
        this.name = name;
        this.consumerType = consumerType;
    }

    @Override
    public ServerConnection getServerConnection() {
        return serverConnection;
    }

    public void setServerConnection(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    public void setConsumerType(ConsumerType consumerType) {
        this.consumerType = consumerType;
    }

    public ConsumerType getConsumerType() {
        return consumerType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void delete() throws Exception {
        getServerConnection().deleteConsumer(this);
    }

    public Long getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public List<ConsumerOffset> getOffsets(boolean reload) throws Exception {
        if (null == offsets || reload) {
            // Loads on the first call or when reload is true; otherwise the cached list is
            // returned as it is.
            List<ConsumerOffset> newObjects = getServerConnection().getOffsets(this, reload);
            Environment env = Environment.getEnv();
            // Listeners get an empty old list on the first load, and the event fires before the
            // cache is replaced.
            env.fireOffsetsChanged(this, (null == offsets ? new ArrayList<ConsumerOffset>() : offsets), newObjects);
            offsets = newObjects;
        }
        return offsets;
    }
    
    @Override
    public boolean equals(Object other) {
        return compareTo(other) == 0;
    }

    @Override
    public int compareTo(Object other) {
        // Consumers order by server connection, then by name; null or another type gives -1.
        if(other != null && (other instanceof Consumer)) {
            if (getServerConnection().compareTo(((Consumer)other).getServerConnection()) != 0) {
                return getServerConnection().compareTo(((Consumer)other).getServerConnection());
            }
            else {
                return getName().compareTo(((Consumer)other).getName());
            }
        }
        else {
            return -1;
        }
    }

    @Override
    public int getType() {
        // STORM consumers use favorites type 6 and every other consumer type uses 3.
        if (ConsumerType.STORM.equals(getConsumerType())) {
            return 6;
        } 
        return 3;
    }

    @Override
    public String getUserObject() {
        return getUniqueKey();
    }

    public String getUniqueKey() {
        ServerConnection conn = getServerConnection();
        // The key joins the connection id and the consumer name with "###".
        return conn.getId() + "###" + getName();
    }
    
}
