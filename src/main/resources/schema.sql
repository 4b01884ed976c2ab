create table if not exists neo_engagepro_role (id bigint primary key, name varchar(255));
create table if not exists neo_engagepro_region (id bigint primary key, name varchar(255));
create table if not exists neo_engagepro_circle (id bigint primary key, name varchar(255), region_id bigint);
create table if not exists neo_engagepro_cluster (id bigint primary key, name varchar(255), circle_id bigint);
create table if not exists neo_engagepro_branch (id bigint primary key, name varchar(255), cluster_id bigint);
create table if not exists neo_engagepro_category (id bigint primary key, name varchar(255));
create table if not exists neo_engagepro_channel (id bigint primary key, name varchar(255));
create table if not exists neo_engagepro_branch_category (branch_id bigint not null, category_id bigint not null);
create table if not exists neo_engagepro_category_channel (category_id bigint not null, channel_id bigint not null);
create table if not exists neo_engagepro_channel_role (channel_id bigint not null, role_id bigint not null);

create table if not exists neo_engagepro_engage_role (role_name varchar(255) primary key, is_deleted varchar(5) default 'false');
create table if not exists neo_engagepro_engage_user (user_name varchar(255) primary key, role_name varchar(255));
create table if not exists neo_engagepro_engage_user_category (user_name varchar(255) not null, category_id bigint not null);
create table if not exists neo_engagepro_engage_user_channel (user_name varchar(255) not null, channel_id bigint not null);
create table if not exists neo_engagepro_engage_user_role (user_name varchar(255) not null, role_id bigint not null);
create table if not exists neo_engagepro_user (user_name varchar(255) primary key, is_deleted varchar(5) default 'false');
create table if not exists neo_engagepro_user_role (user_name varchar(255) not null, role_id bigint not null);

create table if not exists neo_engagepro_announcement (
    id bigint auto_increment primary key,
    title varchar(255),
    description varchar(4000),
    visibility varchar(50),
    start_date datetime null,
    end_date datetime null,
    document_path varchar(1000),
    created_by varchar(255),
    created_on datetime null,
    updated_by varchar(255),
    updated_on datetime null,
    is_deleted varchar(5) default 'false'
);
create table if not exists neo_engagepro_announcement_region (announcement_id bigint not null, region_id bigint not null);
create table if not exists neo_engagepro_announcement_circle (announcement_id bigint not null, circle_id bigint not null);
create table if not exists neo_engagepro_announcement_cluster (announcement_id bigint not null, cluster_id bigint not null);
create table if not exists neo_engagepro_announcement_branch (announcement_id bigint not null, branch_id bigint not null);
create table if not exists neo_engagepro_announcement_category (announcement_id bigint not null, category_id bigint not null);
create table if not exists neo_engagepro_announcement_channel (announcement_id bigint not null, channel_id bigint not null);
create table if not exists neo_engagepro_announcement_role (announcement_id bigint not null, role_id bigint not null);
