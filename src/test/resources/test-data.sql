delete from neo_engagepro_announcement_region;
delete from neo_engagepro_announcement_circle;
delete from neo_engagepro_announcement_cluster;
delete from neo_engagepro_announcement_branch;
delete from neo_engagepro_announcement_category;
delete from neo_engagepro_announcement_channel;
delete from neo_engagepro_announcement_role;
delete from neo_engagepro_announcement;
delete from neo_engagepro_user_role;
delete from neo_engagepro_user;
delete from neo_engagepro_engage_user_category;
delete from neo_engagepro_engage_user_channel;
delete from neo_engagepro_engage_user_role;
delete from neo_engagepro_engage_user;
delete from neo_engagepro_engage_role;
delete from neo_engagepro_branch_category;
delete from neo_engagepro_category_channel;
delete from neo_engagepro_channel_role;
delete from neo_engagepro_branch;
delete from neo_engagepro_cluster;
delete from neo_engagepro_circle;
delete from neo_engagepro_region;
delete from neo_engagepro_category;
delete from neo_engagepro_channel;
delete from neo_engagepro_role;

-- North: circle 11 > cluster 111 > branches 1111 (Retail) and 1112 (Corporate); South: 21 > 211 > 2111 (Corporate)
insert into neo_engagepro_region values (1, 'North'), (2, 'South');
insert into neo_engagepro_circle values (11, 'North Circle', 1), (21, 'South Circle', 2);
insert into neo_engagepro_cluster values (111, 'North Cluster', 11), (211, 'South Cluster', 21);
insert into neo_engagepro_branch values (1111, 'North Retail Branch', 111), (1112, 'North Corporate Branch', 111), (2111, 'South Branch', 211);
insert into neo_engagepro_category values (1, 'Retail'), (2, 'Corporate');
insert into neo_engagepro_branch_category values (1111, 1), (1112, 2), (2111, 2);
insert into neo_engagepro_channel values (1, 'Counter'), (2, 'Phone');
insert into neo_engagepro_category_channel values (1, 1), (1, 2), (2, 2);
insert into neo_engagepro_role values (1, 'Teller'), (2, 'Manager'), (3, 'Agent');
insert into neo_engagepro_channel_role values (1, 1), (1, 2), (2, 2), (2, 3);

-- spoc may target Retail, Counter and Teller; spoc2 has no assignments
insert into neo_engagepro_engage_role values ('E_ADMIN', 'false'), ('E_SPOC_ADMIN', 'false'), ('E_USER', 'false');
insert into neo_engagepro_engage_user values ('admin', 'E_ADMIN'), ('spoc', 'E_SPOC_ADMIN'), ('spoc2', 'E_SPOC_ADMIN'), ('mobile', 'E_USER'), ('norole', null);
insert into neo_engagepro_engage_user_category values ('spoc', 1);
insert into neo_engagepro_engage_user_channel values ('spoc', 1);
insert into neo_engagepro_engage_user_role values ('spoc', 1);
insert into neo_engagepro_user values ('device', 'false'), ('device-noroles', 'false');
insert into neo_engagepro_user_role values ('device', 1), ('device', 2);

insert into neo_engagepro_announcement (id, title, description, visibility, start_date, end_date, document_path, created_by, created_on, updated_by, updated_on, is_deleted) values
 (101, 'Admin notice', 'For tellers and managers', 'active', current_timestamp - interval '1' day, current_timestamp + interval '1' day, 'admin_1_notice.pdf', 'admin', current_timestamp - interval '2' day, 'admin', current_timestamp - interval '2' day, 'false'),
 (102, 'Spoc notice', 'For tellers', 'active', current_timestamp - interval '1' day, current_timestamp + interval '1' day, null, 'spoc', current_timestamp - interval '2' day, 'spoc', current_timestamp - interval '1' day, 'false'),
 (103, 'Expired notice', 'Ended', 'active', '2020-01-01 00:00:00', '2020-01-02 23:59:59', null, 'admin', '2020-01-01 00:00:00', 'admin', '2020-01-01 00:00:00', 'false'),
 (104, 'Hidden notice', 'Inactive', 'inactive', current_timestamp - interval '1' day, current_timestamp + interval '1' day, null, 'admin', current_timestamp, 'admin', current_timestamp, 'false'),
 (105, 'Agent notice', 'Other role', 'active', current_timestamp - interval '1' day, current_timestamp + interval '1' day, null, 'admin', current_timestamp, 'admin', current_timestamp, 'false'),
 (106, 'Deleted notice', 'Gone', 'active', current_timestamp - interval '1' day, current_timestamp + interval '1' day, null, 'admin', current_timestamp, 'admin', current_timestamp, 'true'),
 (107, 'Future notice', 'Not yet', 'active', current_timestamp + interval '1' day, current_timestamp + interval '2' day, null, 'admin', current_timestamp, 'admin', current_timestamp, 'false');
insert into neo_engagepro_announcement_region values (101, 1), (102, 1);
insert into neo_engagepro_announcement_circle values (101, 11), (102, 11);
insert into neo_engagepro_announcement_cluster values (101, 111), (102, 111);
insert into neo_engagepro_announcement_branch values (101, 1111), (102, 1111);
insert into neo_engagepro_announcement_category values (101, 1), (102, 1);
insert into neo_engagepro_announcement_channel values (101, 1), (102, 1);
insert into neo_engagepro_announcement_role values (101, 1), (101, 2), (102, 1), (103, 1), (104, 1), (105, 3), (106, 1), (107, 1);
