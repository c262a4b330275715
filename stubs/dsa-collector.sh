#!/bin/bash
# Stand-in for the DSA executable, the system-information collector, which cannot be had.
# It gathers this machine's facts: maker, product name, serial and version from DMI (the folder
# that DSA_DMI_DIR names, else /sys/class/dmi/id), host name, kernel name and release (uname),
# OS vendor and version (/etc/os-release). It writes them as a CIM-XML document named
# <type and model>_<serial>_<yyyymmdd-hhmmss>.xml.gz ("Unknown" for a part it could not read),
# gzipped, or plain .xml with -x, into DIR with -c -d DIR, else into the current folder.
# DSA_INCLUDE lists the sections to write (libsystem: the computer and operating system;
# libtimezone: the time zone); without it, all of them.
# Usage: dsa-collector.sh -b [-x] [-c -d DIR]
set -u
gzip=1
dir=.
while [ $# -gt 0 ]; do
    case "$1" in
        -x) gzip=0 ;;
        -d) dir=$2; shift ;;
        -b|-c) ;;
        *) echo "unknown option $1" >&2; exit 2 ;;
    esac
    shift
done

dmi=${DSA_DMI_DIR:-/sys/class/dmi/id}
fact() { sed 's/[[:space:]]*$//' "$dmi/$1" 2>/dev/null; }
release() { sed -n "s/^$1=//p" /etc/os-release 2>/dev/null | tr -d '"' | head -n 1; }
esc() { printf '%s' "$1" | sed 's/&/\&amp;/g; s/</\&lt;/g; s/>/\&gt;/g; s/"/\&quot;/g'; }
has() { case ",${DSA_INCLUDE-$1}," in *",$1,"*) return 0 ;; esac; return 1; }

maker=$(fact sys_vendor)
product=$(fact product_name)
serial=$(fact product_serial)
version=$(fact product_version)
kernel=$(uname -s)
case "$kernel" in
    Linux) ostype=36 ;;
    FreeBSD) ostype=42 ;;
    *) ostype=1 ;;
esac
case " $(release ID) $(release ID_LIKE) " in
    *" rhel "*) ossubtype=2 ;;
    *sles*|*suse*) ossubtype=3 ;;
    *) ossubtype=1 ;;
esac

# A PROPERTY with one VALUE, left out when the value is empty.
property() {
    [ -n "$2" ] && printf '<PROPERTY NAME="%s" TYPE="%s"><VALUE>%s</VALUE></PROPERTY>\n' "$1" "${3:-string}" "$(esc "$2")"
}
# A QUALIFIER holding a VALUE.ARRAY of its arguments.
array() {
    local name=$1 v
    shift
    printf '<QUALIFIER NAME="%s" TYPE="string"><VALUE.ARRAY>' "$name"
    for v in "$@"; do printf '<VALUE>%s</VALUE>' "$v"; done
    printf '</VALUE.ARRAY></QUALIFIER>\n'
}

document() {
    echo '<?xml version="1.0" encoding="UTF-8"?>'
    echo '<CIM CIMVERSION="2.0" DTDVERSION="2.0"><DECLARATION><DECLGROUP>'
    if has libsystem; then
        echo '<VALUE.OBJECT><CLASS NAME="IBMSG_OperatingSystem">'
        echo '<PROPERTY NAME="OSType" TYPE="uint16">'
        array ValueMap 0 1 36 42
        array Values Unknown Other LINUX FreeBSD
        echo '</PROPERTY><PROPERTY NAME="OSSubType" TYPE="uint16">'
        array ValueMap 0 1 2 3
        array Values Unknown Other "Red Hat" SUSE
        echo '</PROPERTY></CLASS></VALUE.OBJECT>'
        echo '<VALUE.OBJECT><INSTANCE CLASSNAME="IBMSG_ComputerSystem">'
        property SerialNumber "$serial"
        property Manufacturer "$maker"
        property Version "$version"
        property ProductName "$product"
        echo '</INSTANCE></VALUE.OBJECT>'
        echo '<VALUE.OBJECT><INSTANCE CLASSNAME="IBMSG_OperatingSystem">'
        property Name "$(uname -n)"
        property ProductVendor "$(release NAME)"
        property OSType "$ostype" uint16
        property OSSubType "$ossubtype" uint16
        property Version "$(release VERSION_ID)"
        property BuildID "$(uname -v)"
        property KernelName "$kernel"
        property KernelRelease "$(uname -r)"
        echo '</INSTANCE></VALUE.OBJECT>'
    fi
    if has libtimezone; then
        echo '<VALUE.OBJECT><INSTANCE CLASSNAME="IBMSG_TimeZone">'
        property Name "$(date +%Z)"
        property Offset "$(date +%z)"
        echo '</INSTANCE></VALUE.OBJECT>'
    fi
    echo '</DECLGROUP></DECLARATION></CIM>'
}

# The file name's parts, with anything but letters, digits, dots and hyphens taken out.
mtm=$(printf '%s' "$product" | sed -n 's/.*-\[\(.*\)\]-.*/\1/p' | tr -cd 'A-Za-z0-9.-')
sn=$(printf '%s' "$serial" | tr -cd 'A-Za-z0-9.-')
out=$dir/${mtm:-Unknown}_${sn:-Unknown}_$(date +%Y%m%d-%H%M%S).xml
mkdir -p "$dir" || exit 1
if [ "$gzip" = 1 ]; then
    out=$out.gz
    document | gzip -c > "$out" || exit 1
else
    document > "$out" || exit 1
fi
echo "Writing XML data to file $out"
