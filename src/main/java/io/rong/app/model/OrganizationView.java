package io.rong.app.model;

import java.util.List;

/**
 * Reply of the organisation call: the direct children of one node.
 */
public class OrganizationView {
    public boolean success;
    public List<OrgBean> data;
}
