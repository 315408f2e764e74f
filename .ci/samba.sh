#!/usr/bin/env bash
# Starts Debian's samba on loopback as the shared folder of the measurement module (emr_input.csv /
# emr_output.csv): share "emr", user "adaptica", password "adaptica". smbj connects to port 445
# only, so smbd listens on 127.0.0.1:445 and must run as root. Installs samba when it is missing.
# Idempotent: does nothing when the server already answers. State and the share live in
# $ADAPTICA_SAMBA_DIR (default /tmp/adaptica-samba; the share is its share/ folder).
# The create mask keeps the owner's execute bit: samba grants a file's owner full control only with
# it, as a Windows share grants its user, and smbjwrapper opens an existing file for writing with
# full access (emr_output.csv is overwritten for each patient).
set -euo pipefail
DIR="${ADAPTICA_SAMBA_DIR:-/tmp/adaptica-samba}"
SMB_USER=adaptica
SMB_PASSWORD=adaptica

listening() { (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; }

if ! command -v smbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq samba >/dev/null
fi
if listening; then
    exit 0
fi

mkdir -p "$DIR"/{share,private,run,lock,state,cache,ncalrpc}
chmod 777 "$DIR/share"
cat > "$DIR/smb.conf" <<EOF
[global]
    server role = standalone server
    workgroup = WORKGROUP
    interfaces = 127.0.0.1
    bind interfaces only = yes
    smb ports = 445
    disable netbios = yes
    server min protocol = SMB2
    map to guest = never
    load printers = no
    printcap name = /dev/null
    disable spoolss = yes
    pid directory = $DIR/run
    lock directory = $DIR/lock
    state directory = $DIR/state
    cache directory = $DIR/cache
    private dir = $DIR/private
    ncalrpc dir = $DIR/ncalrpc
    passdb backend = tdbsam:$DIR/private/passdb.tdb
    log file = $DIR/smbd.log
    log level = 1

[emr]
    path = $DIR/share
    read only = no
    valid users = $SMB_USER
    create mask = 0777
    directory mask = 0777
EOF

id "$SMB_USER" >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin "$SMB_USER"
printf '%s\n%s\n' "$SMB_PASSWORD" "$SMB_PASSWORD" | smbpasswd -c "$DIR/smb.conf" -s -a "$SMB_USER" >/dev/null

smbd -D -s "$DIR/smb.conf"
for _ in $(seq 1 50); do
    listening && exit 0
    sleep 0.2
done
echo "samba did not start; see $DIR/smbd.log" >&2
exit 1
