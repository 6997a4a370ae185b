/*
 * Wraps a Kafka AclBinding and copies its pattern name, resource type, host, principal, operation
 * and permission type into strings when it is built, so they can be read through plain getters.
 * Wrappers sort by resource name.
 */
package com.lanvonia.model;

import org.apache.kafka.common.acl.AclBinding;

public class AclBindingWrapper implements Comparable<AclBindingWrapper>  {

    private AclBinding binding;
 
    private String resourceName;
    private String resourceType;
    private String host;
    private String principal;
    private String operation;
    private String permissionType;

    /**
     * Every field is read from the binding here, once, so the wrapper assumes a binding whose
     * pattern and entry are present.
     */
    public AclBindingWrapper(AclBinding binding) {
        this.binding = binding;
        resourceName = binding.pattern().name();
        resourceType = binding.pattern().resourceType().toString();
        host = binding.entry().host();
        principal = binding.entry().principal();
        operation = binding.entry().operation().toString();
        permissionType = binding.entry().permissionType().toString();
    }

    public AclBinding getBinding() {
        return binding;
    }
    public String getResourceName() {
        return resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getHost() {
        return host;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getOperation() {
        return operation;
    }

    public String getPermissionType() {
        return permissionType;
    }

    @Override
    public int compareTo(AclBindingWrapper o) {
        // Ordering looks only at the resource name, so two wrappers for different principals or
        // operations on the same resource compare as 0.
        return resourceName.compareTo(o.getResourceName());
    }

    @Override
    public String toString() {
        return "AclBindingWrapper{" + "binding=" + binding + '}';
    }
    
}
